/*
 * Sorts Indexable items in ascending order by index, and breaks ties by ascending position.
 */
package com.tallevel.sociales.utils;

import com.tallevel.grdroid.objects.Indexable;

import java.util.Comparator;

public class IncludesComparator implements Comparator<Indexable> {

    @Override
    public int compare(Indexable item1, Indexable item2) {
        // A negative result puts item1 first; for example, indexes 2 and 5 give -3.
        int resultado = item1.getIndex() - item2.getIndex() ;
        if(resultado == 0) {
            resultado = item1.getPosition() - item2.getPosition() ;
        }
        return resultado;
    }

}
