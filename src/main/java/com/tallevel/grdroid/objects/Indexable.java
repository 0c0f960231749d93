package com.tallevel.grdroid.objects;

import java.io.Serializable;

/**
 * Base de los elementos que se insertan dentro del texto de una nota: index es la posicion en el
 * texto donde se inserta y position el orden del elemento en su lista, que desempata cuando dos
 * elementos tienen el mismo index.
 */
public abstract class Indexable implements Serializable {

    private int index;
    private int position;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
