/*
 * Holds one link attached to a message as parsed from the API's JSON: its kind, display text,
 * target addresses, image size and a character span. Jackson builds it through the annotated
 * constructor, whose capitalized keys ("Id", "Type" and so on) must match the JSON exactly. The
 * setters carry the same keys, and unknown keys are dropped. Message reads the type and text
 * fields to classify its content and to spot subscriber-only posts.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link implements Serializable {
    /**
     * Changing this UID makes previously serialized Link instances fail to deserialize, while
     * adding fields alone does not require changing it.
     */
    private static final long serialVersionUID = -6093101491305723212L;
    
    //Link Types
    public static String SUBSCRIBERS_TEXT = "Subscribers Only";
    /**
     * These are the values of type that Message.getContentType looks for, and it checks video
     * before image.
     */
    public static String TYPE_IMAGE = "image";
    public static String TYPE_VIDEO = "video";

    private String id;
    private String type;
    private String text;
    private String url;
    private String href;
    private int imageWidth;
    private int imageHeight;
    /**
     * This is the link's span within some text as sent by the API. When either key is absent,
     * Jackson's default settings leave the int at 0.
     */
    private int startIndex;
    private int endIndex;

    public Link() {

    }

    @JsonCreator
    public Link(@JsonProperty("Id") String id, @JsonProperty("Type") String type,
                @JsonProperty("Text") String text, @JsonProperty("Url") String url,
                @JsonProperty("Href") String href, @JsonProperty("ImageWidth") int imageWidth,
                @JsonProperty("ImageHeight") int imageHeight,
                @JsonProperty("StartIndex") int startIndex, @JsonProperty("EndIndex") int endIndex) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.url = url;
        this.href = href;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getId() {
        return id;
    }

    @JsonProperty("Id")
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    @JsonProperty("Type")
    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    @JsonProperty("Text")
    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    @JsonProperty("Url")
    public void setUrl(String url) {
        this.url = url;
    }

    public String getHref() {
        return href;
    }

    @JsonProperty("Href")
    public void setHref(String href) {
        this.href = href;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    @JsonProperty("ImageWidth")
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @JsonProperty("ImageHeight")
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getStartIndex() {
        return startIndex;
    }

    @JsonProperty("StartIndex")
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    @JsonProperty("EndIndex")
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
    
}
