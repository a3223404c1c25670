/*
 * Collects the key names used to look up values in server JSON replies. The parsers in this
 * package read these package-private constants instead of spelling keys inline. Lookups are
 * case-sensitive, so each string must match the server's spelling exactly.
 */
package com.velvivel.model.parser;

public class JSonTags {
	/**
	 * Shared by every parser here, it names the payload: an array for the list parsers, an object
	 * for the user and exchange-day parsers, and a string for the result parser.
	 */
	final static String ELEMENT_PAGENATION_RESULT="result";	
	/**
	 * Only the advert parser reads this key, and it reads it from each element rather than from
	 * the top level.
	 */
	static final String ELEMENT_PAGENATION_NEXT_PAGE="NextPage";
	
	static final String ELEMENT_InsDate="InsDate";
	static final String ELEMENT_Contents="Contents";
	static final String ELEMENT_Title="Title";
	static final String ELEMENT_ShareImage="ShareImage";
	
	static final String ELEMENT_LinkUrl="LinkUrl";
	
    static final String ELEMENT_ShareMsg="ShareMsg";
    static final String ELEMENT_Description="Description";
    static final String ELEMENT_Image="Image";
    
    //Product returned json codes
    static final String ELEMENT_Name="Name";
    static final String ELEMENT_Price="Price";
    static final String ELEMENT_CategoryID="CategoryID";
    
    //User returned json codes
    static final String ELEMENT_Sex="Sex";
    static final String ELEMENT_PhoneNumber="PhoneNumber";
    static final String ELEMENT_BalancePoint="BalancePoint";
    static final String ELEMENT_TotalPoint="TotalPoint";
    static final String ELEMENT_EnablePoint="EnablePoint";
    static final String ELEMENT_Age="Age";    

    static final String ELEMENT_ID="ID";
    static final String ELEMENT_StartTime="StartTime";
    static final String ELEMENT_EndTime="EndTime";
    static final String ELEMENT_Type="Type";
    /**
     * Kept as the server spells it; changing the string breaks the advert price lookup.
     */
    static final String ELEMENT_UnitePrice="UnitePrice";
    
  //ExchangeDay returned json codes
    static final String ELEMENT_ActiveDay="ActiveDay";
    static final String ELEMENT_ApplyDay="ApplyDay";
}
