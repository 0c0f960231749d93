/*
 * Collects the item indexes that fall inside one layout block. It builds a numeric code by
 * appending the code digit of each new item in order, and keeps row and column spans that both
 * start at 1.
 */
package com.tallevel.sociales.objects;

import java.util.ArrayList;
import java.util.List;

public class Block {

    private int code;
    private int index;
    private int rowSpan = 1;
    private int colSpan = 1;
    private StringBuilder sbCode = new StringBuilder();
    private List<Integer> lstIndex = new ArrayList<>();

    /**
     * Duplicate indexes are ignored, which keeps indexes and code digits in step; for example,
     * adding (0,2), (3,1) and (0,5) leaves indexes [0,3] and code "21".
     */
    public void addIndexAndCode(int index, int code){
        for (Integer i: lstIndex)
            if(i == index)
                return;
        lstIndex.add(index);
        sbCode.append(code);
    }

    public int getIntCode(){
        // Parses the joined digits. If no code was ever added, or the joined value exceeds
        // Integer.MAX_VALUE, parseInt throws NumberFormatException.
        return Integer.parseInt(sbCode.toString());
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void increaseColSpan(){
        this.colSpan++;
    }

    public void setBlockCode(int code){
        this.code = code;
    }

    public int getBlockCode(){
        return code;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public List<Integer> getLstIndex() {
        return lstIndex;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Produces text such as "Block 1x2: items[0,3,]", trailing comma included.
        sb.append("Block ").append(rowSpan).append("x").append(colSpan).append(": items[");
        for(Integer i: lstIndex)
            sb.append(i).append(",");
        sb.append("]");
        return sb.toString();
    }
}
