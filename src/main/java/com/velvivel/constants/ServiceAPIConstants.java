package com.velvivel.constants;

/**
 * Constants of the web service's HTTP interface.
 */
public interface ServiceAPIConstants {

    /** Names of the HTTP headers the app sends. */
    enum HttpHeaderValuesAndNames {
        UserAgent("User-Agent");

        private final String name;

        HttpHeaderValuesAndNames(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
