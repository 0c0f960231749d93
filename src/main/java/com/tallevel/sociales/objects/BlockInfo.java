/*
 * Describes a block's grid size in rows and columns, with an orientation and optional child blocks
 * that form a tree. Two static tables convert between a small numeric code and a size. They are
 * inverses for codes 2 to 8: getInfoByCode(6) gives 2x2, and getCodeBySize(2,2) gives 6.
 */
package com.tallevel.sociales.objects;

import java.util.ArrayList;
import java.util.List;

public class BlockInfo{

    public static final int HORIZONTAL = 2;
    public static final String TAG = "BlockInfo";
    public static final int VERTICAL = 1;

    private int rows;
    private int cols;
    private int orientation;
    private List<BlockInfo> childs;

    public BlockInfo() {
    }

    public BlockInfo(int rows, int cols){
        this.rows = rows;
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public List<BlockInfo> getChilds() {
        return childs;
    }

    public void setChilds(List<BlockInfo> childs) {
        this.childs = childs;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns false both when no child was ever added and when an empty list was set.
     */
    public boolean hasChilds(){
        return childs != null && childs.size() > 0;
    }
    
    public void addChild(BlockInfo bi){
        // Created lazily, so a new BlockInfo holds null until the first addChild.
        if(childs == null)
            childs = new ArrayList<>();
        childs.add(bi);
    }
    
    public void print(String tab){
        if(childs != null){
            for (BlockInfo bi : childs)
                bi.print(tab+"\t");
        }
    }

    public static BlockInfo getInfoByCode(int code) {

        int rows;
        int cols;

        switch (code) {
            case 2:
                rows = 1;
                cols = 2;
                break;
            case 3:
                rows = 2;
                cols = 1;
                break;
            case 4:
                rows = 1;
                cols = 3;
                break;
            case 5:
                rows = 1;
                // Code 5 maps to one row and zero columns, and getCodeBySize(1,0) returns 5 to
                // match.
                cols = 0;
                break;
            case 6:
                rows = 2;
                cols = 2;
                break;
            case 7:
                rows = 2;
                cols = 3;
                break;
            case 8:
                rows = 3;
                cols = 2;
                break;
            // Any code without its own case, including 1, falls back to a single 1x1 cell.
            default:
                rows = 1;
                cols = 1;
                break;
        }
        return new BlockInfo(rows, cols);
    }

    public static int getCodeBySize(int rows, int cols) {

        // Packs rows into the high hex digit and cols into the low one; for example, rows 2 and
        // cols 3 give 0x23, which returns code 7. This only works while cols stays between 0 and
        // 15.
        int varSize = rows << 4 | cols;

        switch (varSize) {
            case 0x10:
                return 5;
            case 0x12:
                return 2;
            case 0x13:
                return 4;
            case 0x21:
                return 3;
            case 0x22:
                return 6;
            case 0x23:
                return 7;
            case 0x32:
                return 8;
            // Sizes with no entry, such as 1x1 or 4x4, return code 1.
            default:
                return 1;
        }
    }

    public static String getTAG() {
        return "BlockInfo";
    }
}
