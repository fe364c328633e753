/*
 * Groups message references under a title for one account, parsed from JSON with the keys "Title",
 * "SubTitle", "AccountName" and "Links". Each element of the links array is built as a
 * LinkMessage. Unknown keys are ignored, so extra fields from the API do not break parsing.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkMessageSet implements Serializable {
    private static final long serialVersionUID = -1067331104197013712L;

    private String title;
    private String subTitle;
    private String accountName;
    /**
     * This is null when the "Links" key is absent, whereas an empty JSON array gives an empty
     * list, so readers must handle both cases.
     */
    private List<LinkMessage> links;

    public LinkMessageSet() {

    }

    @JsonCreator
    public LinkMessageSet(@JsonProperty("Title") String title, @JsonProperty("SubTitle") String subTitle,
                          @JsonProperty("AccountName") String accountName,
                          @JsonProperty("Links") List<LinkMessage> links) {
        this.title = title;
        this.subTitle = subTitle;
        this.accountName = accountName;
        this.links = links;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("Title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @JsonProperty("SubTitle")
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getAccountName() {
        return accountName;
    }

    @JsonProperty("AccountName")
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made by a caller change this
     * set.
     */
    public List<LinkMessage> getLinks() {
        return links;
    }

    @JsonProperty("Links")
    public void setLinks(List<LinkMessage> links) {
        this.links = links;
    }

}
