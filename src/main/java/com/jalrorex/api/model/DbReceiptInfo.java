/*
 * Maps the receipt settings of one merchant and user to the receipt_information table: contact and
 * address lines, social handles, messages, logos and display toggles. Each setter returns true
 * only when it actually changes the stored value, and false when the new value counts as the same,
 * so callers can tell whether anything changed. Text fields are compared with a null-safe equals,
 * logos with DbMultimediaItem.equals, and phone and fax with Android's PhoneNumberUtils. The
 * constructor stamps the current merchant and user from LoginApi.
 */
package com.jalrorex.api.model;

import android.telephony.PhoneNumberUtils;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "receipt_information")
public final class DbReceiptInfo extends HasPk {

    /**
     * Display toggles are NOT NULL booleans and are false in a new object until their setters
     * change them.
     */
    @DatabaseField(canBeNull = false)
    private boolean _customer_rating;

    @DatabaseField
    private String _disclaimer;

    @DatabaseField(canBeNull = false)
    private boolean _display_company_logo;

    @DatabaseField
    private String _facebook;

    @DatabaseField
    private String _instagram;

    @DatabaseField
    private String _email;

    /**
     * Indexed column. It is private and no method here assigns it, so its value comes only from
     * the stored row through ORMLite.
     */
    @DatabaseField(index = true)
    private long _nab_pk;

    /**
     * Phone and fax are stored exactly as entered; only their setters compare them loosely as
     * phone numbers.
     */
    @DatabaseField
    private String _phone;

    @DatabaseField(canBeNull = false)
    private boolean _payment_summary_header;

    @DatabaseField(canBeNull = false)
    private boolean _social_media;

    @DatabaseField(canBeNull = false)
    private boolean _sold_by;

    @DatabaseField
    private String _sold_by_name;

    @DatabaseField
    private String _twitter;

    @DatabaseField
    private String _website;

    @DatabaseField
    private String _yelp;

    @DatabaseField
    private String _fax;

    @DatabaseField
    private String _merchant_name;

    @DatabaseField
    private String _address1;

    @DatabaseField
    private String _address2;

    @DatabaseField
    private String _country;

    @DatabaseField
    private String _state;

    @DatabaseField
    private String _city;

    @DatabaseField
    private String _zip;

    @DatabaseField
    private String _message;

    /**
     * Optional foreign reference: either logo may be null, and when present it is loaded with the
     * row through foreignAutoRefresh.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DbMultimediaItem _merchant_logo;

    /**
     * Public, so code outside the class can reassign the owner references directly, without the
     * change checks that the setters use.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public DbMerchantAccount _merchant_reference;

    /**
     * Both owner references are NOT NULL columns, so an insert fails if LoginApi supplied null for
     * either one at construction.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public DbUserAccount _user_reference;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DbMultimediaItem _second_screen_custom_logo;

    /**
     * ORMLite also uses this constructor for every row it loads, so Koin must be able to supply
     * LoginApi even on reads. The merchant and user set here are then replaced by the stored
     * column values.
     */
    public DbReceiptInfo() {
        super();
        LoginApi api = KoinJavaComponent.get(LoginApi.class);

        _merchant_reference = api.getCurrentMerchant();
        _user_reference = api.getCurrentUser();
    }

    public boolean getCustomerRatingEnabled(){
        return _customer_rating;
    }

    public String getDisclaimer(){
        return _disclaimer;
    }

    public boolean getDisplayCompanyLogo(){
        return _display_company_logo;
    }

    public boolean getDisplayPaymentSummaryHeader() { return _payment_summary_header; }

    public boolean getDisplaySocialMedia(){
        return _social_media;
    }

    public boolean getDisplaySoldBy() { return _sold_by; }

    public String getFBUserName(){
        return _facebook;
    }

    public String getInstaUserName(){
        return _instagram;
    }

    public String getReceiptAddress1(){
        return _address1;
    }

    public String getReceiptAddress2(){
        return _address2;
    }

    public String getReceiptCity(){
        return _city;
    }

    public String getReceiptEmail(){
        return _email;
    }
    public String getReceiptFax(){
        return _fax;
    }

    /**
     * Null when no logo has been set or the stored row has none.
     */
    @Nullable
    public DbMultimediaItem getReceiptMerchantLogo(){
        return _merchant_logo;
    }

    public String getReceiptMerchantName(){
        return _merchant_name;
    }

    public String getReceiptMessage(){
        return _message;
    }

    public String getReceiptPhone(){
        return _phone;
    }

    public String getReceiptState(){
        return _state;
    }

    public String getReceiptWebsite(){
        return _website;
    }

    public String getReceiptZip(){
        return _zip;
    }

    public DbMultimediaItem getSecondScreenCustomLogo(){
        return _second_screen_custom_logo;
    }

    public String getSoldByName() { return _sold_by_name; }

    public String getTwitterUserName(){
        return _twitter;
    }

    public String getYelpUserName(){
        return _yelp;
    }

    /**
     * All five boolean toggles follow this shape: passing the current value returns false and
     * stores nothing.
     */
    public boolean setCustomerRatingEnabled(boolean enable){
        if(_customer_rating==enable)return false;
        _customer_rating=enable;
        return true;
    }

    public boolean setDisclaimer(String disclaimer){
        // Null-safe equality: both null, or both non-null and equal, means no change. For example,
        // stored null and new "Note" fall through, store the new value and return true. Stored
        // "Note" and new null also store null and return true. The other text setters repeat this
        // check on their own field.
        if((_disclaimer==null && disclaimer==null)||(disclaimer!=null && _disclaimer!=null && _disclaimer.equals(disclaimer)))return false;
        _disclaimer=disclaimer;
        return true;
    }
    public boolean setDisplayCompanyLogo(boolean enable){
        if(_display_company_logo==enable)return false;
        _display_company_logo=enable;
        return true;
    }

    public boolean setDisplayPaymentSummaryHeader(boolean enable){
        if(_payment_summary_header==enable)return false;
        _payment_summary_header=enable;
        return true;
    }

    public boolean setDisplaySocialMedia(boolean enable){
        if(_social_media==enable)return false;
        _social_media=enable;
        return true;
    }

    public boolean setDisplaySoldBy(boolean enable){
        if(_sold_by==enable)return false;
        _sold_by=enable;
        return true;
    }

    public boolean setFBUserName(String fbUserName){
        if((_facebook==null && fbUserName==null)||(fbUserName!=null && _facebook!=null && _facebook.equals(fbUserName)))return false;
        _facebook=fbUserName;
        return true;
    }

    public boolean setInstaUserName(String instaUserName){
        if((_instagram==null && instaUserName==null)||(instaUserName!=null && _instagram!=null && _instagram.equals(instaUserName)))return false;
        _instagram=instaUserName;
        return true;
    }

    public boolean setReceiptAddress1(String address){
        if((_address1==null && address==null)||(address!=null && _address1!=null && _address1.equals(address)))return false;
        _address1=address;
        return true;
    }

    public boolean setReceiptAddress2(String address){
        if((_address2==null && address==null)||(address!=null && _address2!=null && _address2.equals(address)))return false;
        _address2=address;
        return true;
    }

    public boolean setReceiptCity(String city){
        if((_city==null && city==null)||(city!=null && _city!=null && _city.equals(city)))return false;
        _city=city;
        return true;
    }

    /**
     * Country is compared with the same null-safe check as the other text fields.
     */
    public boolean setReceiptCountry(String country){

        if((_country==null && country==null)||(country!=null && _country!=null && _country.equals(country)))return false;
        _country=country;
        return true;
    }

    public boolean setReceiptEmail(String email){
        if((_email==null && email==null)||(email!=null && _email!=null && _email.equals(email)))return false;
        _email=email;
        return true;
    }

    public boolean setReceiptFax(String fax){
        // PhoneNumberUtils.compare judges numbers by whether they match for caller-ID purposes,
        // not by exact text. A reformatted spelling of the stored fax number may therefore be
        // reported as no change and not stored.
        if(PhoneNumberUtils.compare(_fax, fax))return false;
        _fax=fax;
        return true;
    }

    public boolean setReceiptMerchantLogo(DbMultimediaItem merchantLogo){
        // Compares with DbMultimediaItem.equals, so whether a reloaded copy of the same logo
        // counts as unchanged depends on that class's equals.
        if((_merchant_logo==null && merchantLogo==null)||(merchantLogo!=null && _merchant_logo !=null && _merchant_logo.equals(merchantLogo)))return false;
        _merchant_logo=merchantLogo;
        return true;
    }

    public boolean setReceiptMerchantName(String merchantName){
        if((_merchant_name==null && merchantName==null)||(merchantName!=null && _merchant_name!=null && _merchant_name.equals(merchantName)))return false;
        _merchant_name=merchantName;
        return true;
    }

    public boolean setReceiptMessage(String message){
        if((_message==null && message==null)||(message!=null && _message!=null && _message.equals(message)))return false;
        _message=message;
        return true;
    }

    public boolean setReceiptPhone(String phone){
        // Uses the same loose phone comparison as setReceiptFax, so the old formatting stays
        // stored when the two count as the same number.
        if(PhoneNumberUtils.compare(_phone, phone))return false;
        _phone=phone;
        return true;
    }

    public boolean setReceiptState(String state){
        if((_state==null && state==null)||(state!=null && _state!=null && _state.equals(state)))return false;
        _state=state;
        return true;
    }

    public boolean setReceiptWebsite(String website){
        if((_website==null && website==null)||(website!=null && _website!=null && _website.equals(website)))return false;
        _website=website;
        return true;
    }

    public boolean setReceiptZip(String zip){
        if((_zip==null && zip==null)||(zip!=null && _zip!=null && _zip.equals(zip)))return false;
        _zip=zip;
        return true;
    }

    public boolean setSecondScreenCustomLogo(DbMultimediaItem merchantLogo){
        // Independent of the receipt logo: only the second-screen logo field is compared and
        // replaced.
        if((_second_screen_custom_logo==null && merchantLogo==null)||(merchantLogo!=null && _second_screen_custom_logo !=null && _second_screen_custom_logo.equals(merchantLogo)))return false;
        _second_screen_custom_logo=merchantLogo;
        return true;
    }

    /**
     * The sold-by name is stored independently of the sold-by toggle; setting one never changes
     * the other.
     */
    public boolean setSoldByName(String soldByName){
        if((_sold_by_name==null && soldByName==null)||(soldByName!=null && _sold_by_name!=null && _sold_by_name.equals(soldByName)))return false;
        _sold_by_name=soldByName;
        return true;
    }

    public boolean setTwitterUserName(String twitterUserName){
        if((_twitter==null && twitterUserName==null)||(twitterUserName!=null && _twitter!=null && _twitter.equals(twitterUserName)))return false;
        _twitter=twitterUserName;
        return true;
    }

    public boolean setYelpUserName(String yelpUserName){
        if((_yelp==null && yelpUserName==null)||(yelpUserName!=null && _yelp!=null && _yelp.equals(yelpUserName)))return false;
        _yelp=yelpUserName;
        return true;
    }
}
