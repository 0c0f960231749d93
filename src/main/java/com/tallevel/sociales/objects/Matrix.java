/*
 * Places numbered rectangular blocks into an int grid and then splits that grid back into a tree
 * of BlockInfo nodes. The three-argument constructor fills the grid through addArea. generateInfo
 * picks a cut direction with findOrientation, copies each strip with getSubMatrix and recurses on
 * it, ending at strips that sameValues finds hold a single value.
 */
package com.tallevel.sociales.objects;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Matrix{
	public static final String TAG = "Matrix";

	/**
	 * Orientation codes returned by findOrientation: V cuts the grid into row bands and H cuts it
	 * into column bands.
	 */
	private static final int H = 2;
	private static final int V = 1;

	private int rows;
	private int cols;
	private int[][] m;

	public Matrix(int rows, int cols){
		m = new int[][]{{2,2},{3,5},{4,5}};
		this.rows = rows;
		this.cols = cols;
	}

	public Matrix(int code, int rows, int cols){
		m = new int[][]{{2,2},{3,5},{4,5}};
		this.rows = rows;
		this.cols = cols;

		m = new  int[this.rows][this.cols];
		// each digit of the code is a block type, placed in order with ids starting at 1
		String c = String.valueOf(code);
		for(int i = 0; i < c.length(); i++){
			BlockInfo bi = BlockInfo.getInfoByCode(Integer.parseInt(String.valueOf(c.charAt(i))));
			this.addArea(bi.getRows(), bi.getCols(), i + 1);
		}
		print();
	}

	// fills a rows x cols area with id, starting at the first empty cell
	public void addArea(int rows, int cols, int id){
		// The first zero in row-major order becomes the top-left corner of the new area; if no
		// cell is zero, ii and jj stay 0 and the area overwrites the top-left corner.
		boolean stop = false;
		int ii=0, jj=0;
		for(int i = 0; i < this.rows && !stop; i++){
			for(int j = 0; j < this.cols && !stop; j++){
				if(m[i][j] == 0){
					ii = i;
					jj = j;
					stop = true;
					break;
				}
			}
		}
		// The area must fit inside the grid from that corner, with ii+rows and jj+cols no greater
		// than the grid size.
		for(int i = 0; i < rows; i++){
			for(int j = 0; j < cols; j++){
				m[i+ii][j+jj] = id;
			}
		}
	}

	public void setMatrix(int[][] m){
		this.m = m;
	}

	public void print(){
		StringBuilder sb = new StringBuilder(5 * (this.rows * this.cols + 2));
		for(int i = 0; i < this.rows; i++){
			for(int j = 0; j < this.cols; j++){
				sb.append(m[i][j]).append("\t");
			}
			sb.append("\n");
		}
	}

	/**
	 * Bounds are inclusive, so rows 1 to 2 give a two-row copy, and that copy replaces the new
	 * Matrix's default array.
	 */
	public Matrix getSubMatrix(int initRow, int endRow, int initCol, int endCol){
		int rows = endRow - initRow + 1;
		int cols = endCol - initCol + 1;
		Matrix mat = new Matrix(rows, cols);
		int[][] sub = new int[rows][cols];
		for(int i = 0; i < rows; i++){
			for(int j = 0; j < cols; j++){
				sub[i][j] = m[i+initRow][j+initCol];
			}
		}
		mat.setMatrix(sub);
		mat.print();
		return mat;
	}

	public BlockInfo generateInfo(){
		BlockInfo ri = new BlockInfo(this.rows, this.cols);
		if(sameValues()){
			return ri;
		}
		// For {{1,1},{2,3}}, row 0 has equal ends, so the result is V. Rows 0 and 1 share no
		// column value, so breaks becomes [0,1]. The bands {{1,1}} and {{2,3}} become children,
		// and the second band later splits by column into {{2}} and {{3}}.
		int orientation = findOrientation();
		ri.setOrientation(orientation);
		List<Integer> breaks = new ArrayList<>();
		breaks.add(0);
		if(orientation == V){
			for(int i = 0; i < this.rows-1; i++){
				boolean same = false;
				for(int j = 0; j < this.cols; j++){
					if(m[i][j] == m[i+1][j]){
						same = true;
					}
				}
				if(!same){
					breaks.add(i+1);
				}
			}
			// With no break, every pair of rows shares some column value, so the node keeps its
			// orientation but gets no children.
			if(breaks.size() == 1){
				return ri;
			}
			for(int i = 0; i < breaks.size(); i++){
				int r1 = breaks.get(i);
				int r2;
				if(i+1 < breaks.size()){
					r2 = breaks.get(i+1);
				}else{
					r2 = this.rows;
				}
				Matrix mat = getSubMatrix(r1, r2-1, 0, this.cols-1);
				BlockInfo blockI = mat.generateInfo();
				ri.addChild(blockI);
			}
		}else{
			for(int j = 0; j < this.cols-1; j++){
				boolean same = false;
				for(int i = 0; i < this.rows; i++){
					if(m[i][j] == m[i][j+1]){
						same = true;
					}
				}
				if(!same){
					breaks.add(j+1);
				}
			}
			for(int i = 0; i < breaks.size(); i++){
				int c1 = breaks.get(i);
				int c2;
				if(i+1 < breaks.size()){
					c2 = breaks.get(i+1);
				}else{
					c2 = this.cols;
				}
				Matrix mat = getSubMatrix(0, this.rows-1, c1, c2-1);
				BlockInfo blockI = mat.generateInfo();
				ri.addChild(blockI);
			}
		}
		return ri;
	}

	public boolean sameValues(){
		int v = m[0][0];
		for(int i = 0; i < this.rows; i++){
			for(int j = 0; j < this.cols; j++){
				if(v != m[i][j]){
					return false;
				}
			}
		}
		return true;
	}

	public int findOrientation(){
		for(int i = 0; i < this.rows; i++){
			if(m[i][0] == m[i][this.cols-1]){
				return V;
			}
		}
		for(int i = 0; i < this.cols; i++){
			if(m[0][i] == m[this.rows-1][i]){
				return H;
			}
		}
		return V;
	}
}
