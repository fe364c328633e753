/*
 * Carries the result of a login or account lookup as returned by the API: session device and
 * token, a status and action, user profile details, linked social accounts, account lists and
 * friends. It has no annotated constructor, so Jackson creates it with the implicit no-arg
 * constructor and fills it through the annotated setters. JSON keys are mostly lowercase, but a
 * few ("RedirectUrl", "FacebookUserName", "TwitterAvatar" and others) are capitalized, and Jackson
 * matches them case-sensitively by default. The two guest helpers at the end compare status and
 * action against the constants declared here.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * class to represent a JSON object returned by the api
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login extends BaseUnixTime {
    private static final long serialVersionUID = 468891303372904791L;

    /**
     * These are expected values of the status and action fields. isStatusGuest and isActionGuest
     * compare against them with an exact, case-sensitive equals.
     */
    public static String STATUS_WAIT_FOR_CONFIRMATION = "waitforconfirmation";
    public static String STATUS_GUEST = "guest";
    public static String ACTION_GUEST_USER = "guestuser";

    private String device;
    private String token;
    private String action;
    private String status;
    private String message;
    private String email;
    private String alternateEmails;
    private String name;
    private String firstName;
    private String lastName;
    /**
     * Holds the error text from the API when one is present; this class only stores it and makes
     * no decision on it.
     */
    private String error;
    private List<Account> accounts;
    private List<Account> suggestions;
    private String avatar;
    /**
     * The field is boxed so that a missing "isFacebook" key leaves null, which is distinct from an
     * explicit false. Unboxing it directly when it is null throws NullPointerException.
     */
    private Boolean facebook;
    private String login;
    /**
     * This is a public field reachable directly as well as through getPrefs and setPrefs, so
     * writes can bypass the setter.
     */
    public String prefs;

    private String options;
    private String redirectUrl;

    private String categories;
    
    private String facebookUserName;

    private String facebookAvatar;

    private String twitterScreenName;

    private String twitterAvatar;

    private String ageRange;
    private String locale;

    /**
     * It is declared as ArrayList rather than List, so Jackson parses the JSON array into an
     * ArrayList.
     */
    private ArrayList<Friend> friends;

    //Getters and setters

    public String getDevice() {
        return device;
    }

    @JsonProperty("device")
    public void setDevice(String device) {
        this.device = device;
    }

    public String getToken() {
        return token;
    }

    @JsonProperty("token")
    public void setToken(String token) {
        this.token = token;
    }

    public String getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(String action) {
        this.action = action;
    }

    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
            this.status = status;
    }

    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The getter and setter names use lowercase segments (Alternateemails, Firstname, Age_range)
     * while the fields use camelCase. The JSON keys come from the setter annotations, not from
     * these method names.
     */
    public String getAlternateemails() {
        return alternateEmails;
    }

    @JsonProperty("alternateemails")
    public void setAlternateemails(String alternateEmails) {
        this.alternateEmails = alternateEmails;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstName;
    }

    @JsonProperty("firstname")
    public void setFirstname(String firstName) {
        this.firstName = firstName;
    }

    public String getLastname() {
        return lastName;
    }

    @JsonProperty("lastname")
    public void setLastname(String lastName) {
        this.lastName = lastName;
    }

    public String getError() {
        return error;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.error = error;
    }

    public List<Account> getAccounts() {
        return accounts;
    }
    @JsonProperty("accounts")
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public List<Account> getSuggestions() {
        return suggestions;
    }

    @JsonProperty("suggestions")
    public void setSuggestions(List<Account> suggestions) {
        this.suggestions = suggestions;
    }

    public String getAvatar() {
        return avatar;
    }

    @JsonProperty("avatar")
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getFacebook() {
        return facebook;
    }

    /**
     * Reads the JSON key "isFacebook" even though the field and its accessors are named facebook.
     */
    @JsonProperty("isFacebook")
    public void setFacebook(Boolean facebook) {
        this.facebook = facebook;
    }

    public String getLogin() {
        return login;
    }

    @JsonProperty("login")
    public void setLogin(String login) {
        this.login = login;
    }

    public String getOptions() {
        return options;
    }

    @JsonProperty("options")
    public void setOptions(String options) {
        this.options = options;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * This key is capitalized, unlike most keys in this class. Renaming it to lowercase would stop
     * the value from being read under Jackson's default case-sensitive matching.
     */
    @JsonProperty("RedirectUrl")
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getCategories() {
        return categories;
    }

    @JsonProperty("categories")
    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    @JsonProperty("FacebookUserName")
    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public String getFacebookAvatar() {
        return facebookAvatar;
    }

    @JsonProperty("FacebookAvatar")
    public void setFacebookAvatar(String facebookAvatar) {
        this.facebookAvatar = facebookAvatar;
    }

    public String getTwitterScreenName() {
        return twitterScreenName;
    }

    @JsonProperty("TwitterScreenName")
    public void setTwitterScreenName(String twitterScreenName) {
        this.twitterScreenName = twitterScreenName;
    }

    public String getTwitterAvatar() {
        return twitterAvatar;
    }

    @JsonProperty("TwitterAvatar")
    public void setTwitterAvatar(String twitterAvatar) {
        this.twitterAvatar = twitterAvatar;
    }

    public String getAge_range() {
        return ageRange;
    }

    @JsonProperty("age_range")
    public void setAge_range(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getLocale() {
        return locale;
    }

    @JsonProperty("locale")
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public ArrayList<Friend> getFriends() {
        return friends;
    }

    @JsonProperty("friends")
    public void setFriends(ArrayList<Friend> friends) {
        this.friends = friends;
    }

    public String getPrefs() {
        return prefs;
    }

    @JsonProperty("prefs")
    public void setPrefs(String prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns true only when status is exactly "guest", so a null or differently cased status
     * gives false. The null check comes first, so equals is never called on null.
     */
    public boolean isStatusGuest() {
        return getStatus() != null && getStatus().equals(STATUS_GUEST);
    }

    /**
     * Applies the same test to action and "guestuser". Status and action are checked
     * independently, so one login can match one helper and not the other.
     */
    public boolean isActionGuest() {
        return getAction() != null && getAction().equals(ACTION_GUEST_USER);
    }
}
