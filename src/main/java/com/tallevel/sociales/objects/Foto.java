/*
 * A photo media element that sets its media type to TIPO_FOTO when constructed and adds a caption
 * (pie), a tipowss value and ftVidFolio.
 */
package com.tallevel.sociales.objects;

import java.io.Serializable;

public class Foto extends MediaElement implements Serializable {

    private String pie;
    private String tipowss;
    private String ftVidFolio;

    public Foto(){
        super();
        setMediaType(TIPO_FOTO);
    }
    
    @Override
    public String getPie() {
        return pie;
    }

    public void setPie(String pie) {
        this.pie = pie;
    }

    public String getTipowss() {
        return tipowss;
    }

    public void setTipowss(String tipowss) {
        this.tipowss = tipowss;
    }

    public String getFtVidFolio() {
        return ftVidFolio;
    }

    public void setFtVidFolio(String ftVidFolio) {
        this.ftVidFolio = ftVidFolio;
    }

    /**
     * Returns the object itself, so code holding a MediaElement can reach the Foto fields without
     * a cast.
     */
    @Override
    public Foto getFoto() {
        return this;
    }

}
