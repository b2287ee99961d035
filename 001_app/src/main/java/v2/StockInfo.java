package v2;

/** A stock's quote as the quote server gives it; status "00" means trading. */
public class StockInfo {
    public String status;
    public String name;
    public String code;
    public String market;
    public String date;
    public String time;
    public String price;
    public String openPrice;
    public String preClosePrice;
    public String highPrice;
    public String lowPrice;
    public String volume;
    public String amount;
}
