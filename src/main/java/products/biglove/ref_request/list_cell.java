/*
 * Holds one search result row, set once by the constructor and read through getters; the STR
 * fields have no setter here.
 */
package products.biglove.ref_request;

public class list_cell {
    String title, imgSrc, url, date, STR5, STR6, STR7;

    public list_cell(String title, String imgSrc, String url, String date){
        this.title = title;
        this.imgSrc = imgSrc;
        this.url = url;
        this.date = date;
    }

    /**
     * Returns str with every "&nbsp;" removed, e.g. "a&nbsp;b" gives "ab"; no field changes.
     */
    public String replace_str(String str){
        str = str.replace("&nbsp;", "");

        return str;
    }

    public String getTitle() { return title; }
    public String getImgSrc() {
        return imgSrc;
    }
    public String getUrl() { return url; }
    public String getDate() {
        return date;
    }
    public String GET_STR5() { return STR5; }
    public String GET_STR6() {
        return STR6;
    }
    public String GET_STR7() {
        return STR7;
    }

}
