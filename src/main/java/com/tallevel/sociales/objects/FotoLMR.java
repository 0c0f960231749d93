/*
 * Plain holder for one photo's text fields, stored as strings: people, caption, large and preview
 * image paths, and a rotar value. Unlike Foto, it has no base class and is not Serializable.
 */
package com.tallevel.sociales.objects;

public class FotoLMR {

    private String personajes;
    private String pieDeFoto;
    private String fotoGrande;
    private String fotoPreview;
    /**
     * Kept as a String; nothing here interprets its value.
     */
    private String rotar;

    public String getPersonajes() {
        return personajes;
    }

    public void setPersonajes(String personajes) {
        this.personajes = personajes;
    }

    public String getPieDeFoto() {
        return pieDeFoto;
    }

    public void setPieDeFoto(String pieDeFoto) {
        this.pieDeFoto = pieDeFoto;
    }

    public String getFotoGrande() {
        return fotoGrande;
    }

    public void setFotoGrande(String fotoGrande) {
        this.fotoGrande = fotoGrande;
    }

    public String getFotoPreview() {
        return fotoPreview;
    }

    public void setFotoPreview(String fotoPreview) {
        this.fotoPreview = fotoPreview;
    }

    public String getRotar() {
        return rotar;
    }

    public void setRotar(String rotar) {
        this.rotar = rotar;
    }
}
