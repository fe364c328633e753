/*
 * A node in a category tree. Each category has a name, a count and a list of child categories of
 * the same type, so Jackson reads any depth of nesting through the one constructor.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreCategory implements Serializable {
    private static final long serialVersionUID = -8727449786071944274L;
    @JsonProperty("Name")
    private String name;
    /**
     * Null when the SubCategories key is absent. Code walking the tree has to treat null like an
     * empty list at a leaf.
     */
    @JsonProperty("SubCategories")
    private List<StoreCategory> subCategories;
    @JsonProperty("Count")
    private int count;
    
    public StoreCategory() {}
    
    /**
     * Count is a primitive, so a missing key gives 0. A missing Name or SubCategories gives null.
     */
    @JsonCreator
    public StoreCategory(@JsonProperty("Name") String name, 
    					@JsonProperty("SubCategories") List<StoreCategory> subCategories, 
    					@JsonProperty("Count") int count){
        this.name = name;
        this.subCategories = subCategories;
        this.count = count;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public List<StoreCategory> getSubCategories() {
        return subCategories;
    }
    
    public void setSubCategories(List<StoreCategory> subCategories) {
        this.subCategories = subCategories;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
}
