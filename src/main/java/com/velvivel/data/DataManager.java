/*
 * Holds login credentials and cookie text in one process-wide instance that getInstance creates
 * lazily; both fields are plain get/set pairs with no validation.
 */
package com.velvivel.data;

import com.velvivel.constants.ServiceAPIConstants;

public final class DataManager implements ServiceAPIConstants
{
    /**
     * Stays null until the first getInstance call.
     */
    private static DataManager instance;
    /**
     * Null until setLoginCredentials is called; typed as Object, so callers must cast.
     */
    private Object loginCredentials;
    /**
     * Starts as empty text, so getCookieData returns "" rather than null before any set.
     */
    private String cookieData = "";
    
    private DataManager()
    {
        initDataManager();
    }
    
    private void initDataManager()
    {
    }

    /**
     * @return the loginCredentials
     */
    public Object getLoginCredentials()
    {
        return loginCredentials;
    }

    /**
     * @param loginCredentials the loginCredentials to set
     */
    public void setLoginCredentials(Object loginCredentials)
    {
        this.loginCredentials = loginCredentials;
    }

    /**
     * @return the cookieData
     */
    public String getCookieData()
    {
        return cookieData;
    }

    /**
     * @param cookieData the cookieData to set
     */
    public void setCookieData(String cookieData)
    {
        this.cookieData = cookieData;
    }

    /**
     * @return Singleton Instance
     */
    public static DataManager getInstance()
    {
        if (null == instance)
        {
            instance = new DataManager();
        }
        return instance;
    }
}
