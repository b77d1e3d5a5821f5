/*
 * Models an app entry that Gson maps from JSON keys such as "Name", "Tag" and "Type", plus local
 * flags that no key maps to. Tag is the identity key: equals, hashCode and compareTo all use it,
 * and equals also requires the base class's equals to agree. The platform checks compare the
 * string type field against the numeric codes listed beside it.
 */
package com.ixmetia.wixme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomApp extends ModelBase implements Comparable<CustomApp>, Serializable {
	private static final long serialVersionUID = 7184398713016852871L;
	
	@SerializedName("Name")
	private String name;
	@SerializedName("Tag")
    private String tag;
    /**
     * These string fields start as empty strings rather than null, so when Gson builds the object
     * with the no-arg constructor, a key missing from the JSON leaves them empty.
     */
    @SerializedName("New")
    private String newApp = "";
    @SerializedName("NewIcon")
    private String newIcon = "";
    @SerializedName("ImageUrl")
    private String appIcon = "";
    @SerializedName("Type")  //1=Wix, 2=Facebook, 3=Webcom, 4=Weebly, 5=Go Daddy, 6=SquareSpace, 7=Branded.me, 8=Jimdo
    private String type = "";
    
    private boolean isTemplate;
    private boolean isLoaded;
    private boolean isDeleted;
    private String appOrigin = "";
    
    public CustomApp(){
    	super();
    }
    
    public CustomApp(int id, String name, String tag){
    	super();
    	this.id = id;
    	this.name = name;
    	this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getNewApp() {
        return newApp;
    }

    public void setNewApp(String newApp) {
        this.newApp = newApp;
    }

    public String getNewIcon() {
        return newIcon;
    }

    public void setNewIcon(String newIcon) {
        this.newIcon = newIcon;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getAppOrigin() {
        return appOrigin;
    }

    public void setAppOrigin(String appOrigin) {
        this.appOrigin = appOrigin;
    }

	public String getAppType() {
		return type;
	}

	public void setAppType(String appType) {
		this.type = appType;
	}
	
	/**
	 * Type is held as a string, so each check compares against the code's digit. The default empty
	 * type matches none of them.
	 */
	public boolean isWix(){
		return this.getAppType().equalsIgnoreCase("1");
	}
	
	public boolean isFacebook(){
		return this.getAppType().equalsIgnoreCase("2");
	}
	
	public boolean isGodaddy(){
		return this.getAppType().equalsIgnoreCase("5");
	}

	public boolean isSquareSpace(){
		return this.getAppType().equalsIgnoreCase("6");
	}
	
	public boolean isBrandedMe(){
		return this.getAppType().equalsIgnoreCase("7");
	}
	
	public boolean isJimdo(){
		return this.getAppType().equalsIgnoreCase("8");
	}
	
	/**
	 * Orders apps by tag, comparing case-sensitively, and puts a null argument or a null tag last.
	 * For example, tags "a" and "b" give a negative result, and a null tag against "a" gives 1.
	 */
	@Override
    public int compareTo(CustomApp another) {
        if (another == null)
            return -1;
        if (this.tag == null)
            return 1;
        if (another.tag == null)
            return -1;
        return this.tag.compareTo(another.tag);
    }
	
	/**
	 * Upper-cases the tag before hashing so that tags differing only in case hash alike, which
	 * matches the case-insensitive check in equals. For example, the tags "shop" and "SHOP" both
	 * add 31 times the base hash plus the hash of "SHOP".
	 */
	@Override
	public int hashCode() {
	    int prime = 31;
	    int result = super.hashCode();

	    result = (prime * result) + ((tag == null) ? 0 : (tag.toUpperCase().hashCode()));
	    return result;
	}

	/**
	 * Two apps are equal only when the base class's equals holds and their tags match ignoring
	 * case, or when both tags are null.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj){
	        return true;
	    }else if (!super.equals(obj)){
	        return false;
	    }else if (!(obj instanceof CustomApp)){
	        return false;
	    }

	    CustomApp another = (CustomApp) obj;
	    if (this.tag == null) {
	        if (another.tag != null){
	            return false;
	        }
	    }else if (!this.tag.equalsIgnoreCase( another.tag)){
	        return false;
	    }
	    return true;
	}
    
}
