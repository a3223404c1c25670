/*
 * Lazily creates one shared worker that plugs a user-specific parser into the inherited
 * list-request flow, then hands that parser's parsed entity to the request as its result.
 */
package com.velvivel.model;

import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.model.parser.UserJSonParser;
import com.velvivel.request.Money8ListRequest;

public class UserWorker extends Money8ListWorker
{
    private static UserWorker instance;

    public static UserWorker getSingleton()
    {
        if (instance == null)
        {
            instance = new UserWorker();
        }
        return instance;
    }

    private UserWorker()
    {
        super();
    }

    @Override
    protected Money8JSonParser getScreenJSonParser()
    {
        return new UserJSonParser();
    }

    @Override
    protected void applyParsedItems(Money8JSonParser jSonParser, Money8ListRequest req)
    {
        // The cast relies on the parser being the one getScreenJSonParser creates; any other
        // parser type throws ClassCastException here.
        req.setResult(((UserJSonParser)jSonParser).entity);
    }
}
