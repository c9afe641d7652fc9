/*
 * Carries one match from the IR code library as a serializable bean with four fields, each of
 * which may be null; nothing is validated.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * One match of the cloud IR code library: brand, match percentage, command and code file url.
 */
public class InfraredProduct implements Serializable {

    private static final long serialVersionUID = 7841062235981427413L;

    private String company;
    /**
     * Boxed Integer, so it stays null until a percentage is set, and unboxing it into an int then
     * throws NullPointerException.
     */
    private Integer match;
    private String command;
    private String url;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Integer getMatch() {
        return match;
    }

    public void setMatch(Integer match) {
        this.match = match;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints null for any field that was never set.
        return "InfraredProduct [" + "company=" + company + ", " + "match=" + match + ", " + "command=" + command + ", " + "url=" + url + "]";
    }

}
