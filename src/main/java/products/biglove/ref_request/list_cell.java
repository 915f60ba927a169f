/*
 * Plain holder for one search result row: the constructor fills four string fields, and the
 * getters expose them to SearchClass's adapter and click handler.
 */
package products.biglove.ref_request;

public class list_cell {
    /**
     * Only STR1 to STR4 are assigned, all by the constructor; STR5 to STR7 stay null.
     */
    String STR1, STR2, STR3, STR4, STR5, STR6, STR7;

    public list_cell(String title, String imgsrc, String url, String date){
        this.STR1 = title;
        this.STR2 = imgsrc;
        this.STR3 = url;
        this.STR4 = date;
    }

    /**
     * Returns the string with every "&nbsp;" entity removed.
     */
    public String replace_str(String str){
        str = str.replace("&nbsp;", "");

        return str;
    }

    public String GET_STR1() { return STR1; }
    public String GET_STR2() {
        return STR2;
    }
    public String GET_STR3() { return STR3; }
    public String GET_STR4() {
        return STR4;
    }
    public String GET_STR5() { return STR5; }
    public String GET_STR6() {
        return STR6;
    }
    public String GET_STR7() {
        return STR7;
    }

}
