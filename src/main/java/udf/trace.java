/*
 * ORs together fixed-width strings of digits across a group, giving one 400-character string of
 * '0' and '1'. iterate pads each row and stores it. terminatePartial returns the stored list, and
 * merge appends lists. terminate adds the rows up position by position and marks each position
 * whose sum is positive.
 */
package udf;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;
import org.apache.hadoop.io.Text;

public class trace extends UDAF {
	/**
	 * This sets the output width. Rows shorter than this are padded, and only the first this-many
	 * characters of longer rows are counted.
	 */
	private static int TRACE_LEN=400;
	public static class Evaluator implements UDAFEvaluator {

		private boolean mEmpty;
		private int m;
		private ArrayList<String> dateList;
		private ArrayList<Integer> sumList;
		private String temp;
		private String temp1;

		public Evaluator() {
			init();
		}

		@Override
		public void init() {
			mEmpty = true;
			dateList = new ArrayList<String>();
			sumList = new ArrayList<Integer>();
		}


		public boolean iterate(String past31days) {			
			if (past31days == null) {
				return true;
			}
			// Padding goes on the right, so "101" keeps its first three digits and gets 397
			// trailing zeros.
			if (past31days.length()<TRACE_LEN) {
				// right-pad with zeros up to TRACE_LEN
				while(past31days.length()<TRACE_LEN)
					past31days=past31days+"0";
				dateList.add(past31days);	
				mEmpty = false;
				return true;
			}
			dateList.add(past31days);	
			mEmpty = false;
			return true;
		}
		
		public ArrayList<String> terminatePartial() {
			return dateList;
		}
		
		public boolean merge(ArrayList<String> partial) {
			if(partial !=null) {
				if(partial.size()>0) {
					for(int i=0; i<partial.size();i++)
						dateList.add(partial.get(i));
				}
				mEmpty = false;
			}
			return true;
		}
		
		/**
		 * With no rows the result is 400 zeros, not null.
		 */
		public Text terminate() {			
			int[] num=new int[TRACE_LEN];
			int[] result=new int[TRACE_LEN];  
			String	out="";
			// Each row becomes a digit array, and the first TRACE_LEN entries are added into
			// result.
			for(int i=0; i<dateList.size();i++){
				num=BinstrToIntArray(dateList.get(i));
				for(int j=0;j<result.length;j++){
					result[j]=result[j]+num[j];
				}
			}
			// Any positive sum becomes '1'. A digit of 9 counts the same as 1.
			for(int j=0;j<result.length;j++){
				if(result[j]>0){
					out=out.concat("1");
				}
				else{
					out=out.concat("0");
				}			
			}
			return new Text(out);
		}
	}

	/**
	 * Subtracting 48, the code of '0', turns each digit character into its number. The array has
	 * the same length as the string.
	 */
	public static int [] BinstrToIntArray(String binStr){
        char[] temp=binStr.toCharArray();
        int[] result=new int[temp.length];   
        for(int i=0;i<temp.length;i++){
            result[i]=temp[i]-48;
        }
        return result;
    }
	
	
	// Test
	public static void main(String[] args) {
		// Uses 5 positions. The sums are 2, 9, 0, 1, 1, so both lines print "11011".
		List<String> dateList = new ArrayList<String>();
		String out="";
		int[] result=new int[5];  
		char[] result_c=new char[5];
		
		dateList.add("100034340");
		dateList.add("19000"); 
		dateList.add("00011"); 
		for(int i=0; i<dateList.size();i++) {
			int[] a=BinstrToIntArray(dateList.get(i));
			for(int j=0;j<result.length;j++){
	              result[j]=result[j]+a[j];
			}
		}
		
		for(int j=0;j<result.length;j++){
			if(result[j]>0){
				result_c[j]='1';
				out=out.concat("1");
			}
			else{
				result_c[j]='0';
				 out=out.concat("0");
			}
				
		}
		System.out.println(result_c);
		System.out.println(out);
		
	}
}
