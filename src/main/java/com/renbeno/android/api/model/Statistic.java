/*
 * Carries one set of figures for the span between a From date and a To date: integer counters for
 * subscriptions, trials, comments, messages, likes, followers and users, plus two double amounts.
 * It computes nothing. Jackson fills it through the annotated constructor, each field is bound to
 * a capitalized JSON key, and unknown keys are ignored. Every number is a primitive, so with
 * Jackson's default settings a key missing from the JSON yields 0. A reader cannot tell that apart
 * from a reported zero.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Statistic implements Serializable {
    private static final long serialVersionUID = 4754251224916561073L;

    /**
     * Neither the constructor nor the setters check that From comes before To. Callers get exactly
     * what the JSON or a setter supplied.
     */
    @JsonProperty("From")
    private Date from;

    @JsonProperty("To")
    private Date to;

    @JsonProperty("SubscribeNew")
    private int subscribeNew;

    @JsonProperty("Subscribe")
    private int subscribe;

    /**
     * The key is UnSubscribe with a capital S in the middle. A key spelled Unsubscribe is
     * case-sensitive different, so it is not matched and is silently dropped.
     */
    @JsonProperty("UnSubscribe")
    private int unSubscribe;

    @JsonProperty("TrialNew")
    private int trialNew;

    @JsonProperty("TrialSubscribe")
    private int trialSubscribe;

    @JsonProperty("TrialEnded")
    private int trialEnded;

    @JsonProperty("Comment")
    private int comment;

    @JsonProperty("Message")
    private int message;

    @JsonProperty("Like")
    private int like;

    /**
     * Held as a double, so arithmetic on it follows binary floating-point rounding. For example,
     * 0.1 + 0.2 gives 0.30000000000000004, not 0.3.
     */
    @JsonProperty("Revenue")
    private double revenue;

    /**
     * Unlike the other subscriber figures, which are int, this one is a double, so it can carry
     * fractions.
     */
    @JsonProperty("SubscribersByCost")
    private double subscribersByCost;

    @JsonProperty("Followers")
    private int followers;

    @JsonProperty("Subscribers")
    private int subscribers;

    @JsonProperty("TotalUsers")
    private int totalUsers;

    @JsonProperty("FollowNew")
    private int followNew;

    /**
     * Leaves both dates null and every number at 0.
     */
    public Statistic(){}

    /**
     * Only the two date parameters carry a string format: year-month-dayThour:minute:second
     * followed by a literal Z, read as UTC. The other parameters are plain JSON numbers.
     */
    @JsonCreator
    public Statistic(@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") @JsonProperty("From") Date from,
                     @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC") @JsonProperty("To") Date to,
                     @JsonProperty("SubscribeNew") int subscribeNew,
                     @JsonProperty("Subscribe") int subscribe,
                     @JsonProperty("UnSubscribe") int unSubscribe,
                     @JsonProperty("TrialNew") int trialNew,
                     @JsonProperty("TrialSubscribe") int trialSubscribe,
                     @JsonProperty("TrialEnded") int trialEnded,
                     @JsonProperty("Comment") int comment,
                     @JsonProperty("Message") int message,
                     @JsonProperty("Like") int like,
                     @JsonProperty("Revenue") double revenue,
                     @JsonProperty("SubscribersByCost") double subscribersByCost,
                     @JsonProperty("Followers") int followers,
                     @JsonProperty("Subscribers") int subscribers,
                     @JsonProperty("TotalUsers") int totalUsers,
                     @JsonProperty("FollowNew") int followNew){

        this.from = from;

        this.to = to;
        this.subscribeNew = subscribeNew;
        this.subscribe = subscribe;
        this.unSubscribe = unSubscribe;
        this.trialNew = trialNew;
        this.trialSubscribe = trialSubscribe;
        this.trialEnded = trialEnded;
        this.comment = comment;
        this.message = message;
        this.like = like;
        this.revenue = revenue;
        this.subscribersByCost = subscribersByCost;
        this.followers = followers;
        this.subscribers = subscribers;
        this.totalUsers = totalUsers;
        this.followNew = followNew;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public int getSubscribeNew() {
        return subscribeNew;
    }

    public void setSubscribeNew(int subscribeNew) {
        this.subscribeNew = subscribeNew;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getUnSubscribe() {
        return unSubscribe;
    }

    public void setUnSubscribe(int unSubscribe) {
        this.unSubscribe = unSubscribe;
    }

    public int getTrialNew() {
        return trialNew;
    }

    public void setTrialNew(int trialNew) {
        this.trialNew = trialNew;
    }

    public int getTrialSubscribe() {
        return trialSubscribe;
    }

    public void setTrialSubscribe(int trialSubscribe) {
        this.trialSubscribe = trialSubscribe;
    }

    public int getTrialEnded() {
        return trialEnded;
    }

    public void setTrialEnded(int trialEnded) {
        this.trialEnded = trialEnded;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public double getSubscribersByCost() {
        return subscribersByCost;
    }

    public void setSubscribersByCost(double subscribersByCost) {
        this.subscribersByCost = subscribersByCost;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(int subscribers) {
        this.subscribers = subscribers;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public int getFollowNew() {
        return followNew;
    }

    public void setFollowNew(int followNew) {
        this.followNew = followNew;
    }
}
