/*
 * Models a signed-in user as the API sends it, together with the read history used to decide which
 * messages count as new. Jackson fills the profile data, linked accounts, friends and the lists of
 * liked, favourited and commented message ids through the annotated setters. The read list holds
 * date ranges: hasRead folds each newly read range into it, and isNew checks a message date
 * against those ranges, so isNew's answers depend on what hasRead has stored.
 */
package com.renbeno.android.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown=true )
public class User implements Serializable 
{
	private static final long serialVersionUID = -2096747109996926680L;

	private String login;
	private String name;
	private String firstname;
	private String lastname;
	private String ageRange;
	private String locale;
	private String avatar;
	private List<UserAuth> accounts;
	private List<Friend> friends;
	/**
	 * These are Boolean objects rather than boolean, so a missing Confirmed or SysAdmin key leaves
	 * null; callers must handle null before unboxing.
	 */
	private Boolean confirmed;
	private Boolean sysAdmin;
	private String email;
	private String options;
	private String twitterScreenName;
	private String twitterAvatar;
	private String facebookUserName;
	private String facebookAvatar;
	private String categories;
	private String alternateEmails;
	private Date lastRead;
	private List<String> likes;
	private List<String> favourites;
	private List<String> commented;
	/**
	 * This is set from the FriendCount key, apart from the friends list, and nothing here keeps it
	 * equal to friends.size().
	 */
	private int friendCount;
	/**
	 * Holds the ranges of time already read, taken as newest first. hasRead may replace the whole
	 * list with a new one.
	 */
	private List<DateRange> read;
	private String readDateRanges;
	
	public String getLogin()
	{
		return login;
	}

	@JsonProperty("login")
	public void setLogin(
		String login )
	{
		this.login = login;
	}

	public String getName()
	{
		return name;
	}

	@JsonProperty("name")
	public void setName(
		String name )
	{
		this.name = name;
	}

	public String getFirstname()
	{
		return firstname;
	}

	@JsonProperty("firstname")
	public void setFirstname(
		String firstname )
	{
		this.firstname = firstname;
	}

	public String getLastname()
	{
		return lastname;
	}

	@JsonProperty("lastname")
	public void setLastname(
		String lastname )
	{
		this.lastname = lastname;
	}

	/**
	 * The accessor names carry an underscore to match the age_range key, while the field behind
	 * them is ageRange.
	 */
	public String getAge_range()
	{
		return ageRange;
	}

	@JsonProperty("age_range")
	public void setAge_range(
		String ageRange )
	{
		this.ageRange = ageRange;
	}

	public String getLocale()
	{
		return locale;
	}

	@JsonProperty("locale")
	public void setLocale(
		String locale )
	{
		this.locale = locale;
	}

	public String getAvatar()
	{
		return avatar;
	}
	
	@JsonProperty(value="avatar")
	public void setAvatar( 
		String avatar )
	{
		this.avatar = avatar;
	}

	public List<UserAuth> getAccounts()
	{
		return accounts;
	}
	@JsonProperty("accounts")
	public void setAccounts(
		List<UserAuth> accounts )
	{
		this.accounts = accounts;
	}

	public List<Friend> getFriends()
	{
		return friends;
	}
	@JsonProperty("friends")
	public void setFriends(
		List<Friend> friends )
	{
		this.friends = friends;
	}
	
	
	public Boolean getConfirmed()
	{
		return confirmed;
	}
	@JsonProperty(value="Confirmed")
	public void setConfirmed(
		Boolean confirmed )
	{
		this.confirmed = confirmed;
	}
	public String getEmail()
	{
		return email;
	}
	@JsonProperty(value="email")
	public void setEmail(
		String email )
	{
		this.email = email;
	}
	public String getOptions()
	{
		return options;
	}
	
	@JsonProperty(value="options")
	public void setOptions(
		String options )
	{
		this.options = options;
	}
	public String getTwitterScreenName()
	{
		return twitterScreenName;
	}
	@JsonProperty(value="TwitterScreenName")
	public void setTwitterScreenName(
		String twitterScreenName )
	{
		this.twitterScreenName = twitterScreenName;
	}
	public String getTwitterAvatar()
	{
		return twitterAvatar;
	}
	@JsonProperty(value="TwitterAvatar")
	public void setTwitterAvatar(
		String twitterAvatar )
	{
		this.twitterAvatar = twitterAvatar;
	}
	public String getFacebookUserName()
	{
		return facebookUserName;
	}
	@JsonProperty("FacebookUserName")
	public void setFacebookUserName(
		String facebookUserName )
	{
		this.facebookUserName = facebookUserName;
	}
	public String getFacebookAvatar()
	{
		return facebookAvatar;
	}
	@JsonProperty("FacebookAvatar")
	public void setFacebookAvatar(
		String facebookAvatar )
	{
		this.facebookAvatar = facebookAvatar;
	}

	public Date getLastRead()
	{
		return lastRead;
	}

	/**
	 * Parsed only from strings in this pattern with a literal trailing Z and read as UTC. A value
	 * with a numeric offset or fractional seconds fails to parse.
	 */
	@JsonProperty(value="lastRead")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss'Z'", timezone="UTC" )
	public void setLastRead(
		Date lastRead )
	{
		this.lastRead = lastRead;
	}

	public String getCategories()
	{
		return categories;
	}

	@JsonProperty(value="categories")
	public void setCategories(
		String categories )
	{
		this.categories = categories;
	}
	
	public int getFriendCount()
	{
		return friendCount;
	}
	@JsonProperty(value="FriendCount")
	public void setFriendCount(
		int friendCount )
	{
		this.friendCount = friendCount;
	}
	public String getAlternateEmails()
	{
		return alternateEmails;
	}
	@JsonProperty(value="AlternateEmails")
	public void setAlternateEmails(
		String alternateEmails )
	{
		this.alternateEmails = alternateEmails;
	}
	
	public List<DateRange> getRead()
	{
		return read;
	}
	
	@JsonProperty(value="Read")
	public void setRead(
		List<DateRange> read )
	{
		this.read = read;
	}
	public List<String> getLikes()
	{
		return likes;
	}
	@JsonProperty(value="Likes")
	public void setLikes(
		List<String> likes )
	{
		this.likes = likes;
	}
	public List<String> getFavourites()
	{
		return favourites;
	}
	@JsonProperty(value="Favourites")
	public void setFavourites(
		List<String> favourites )
	{
		this.favourites = favourites;
	}
	public List<String> getCommented()
	{
		return commented;
	}@JsonProperty(value="Commented")
	public void setCommented(
		List<String> commented )
	{
		this.commented = commented;
	}
	public Boolean getSysAdmin()
	{
		return sysAdmin;
	}
	@JsonProperty(value="SysAdmin")
	public void setSysAdmin(
		Boolean sysAdmin )
	{
		this.sysAdmin = sysAdmin;
	}
	public String getReadDateRanges()
	{
		return readDateRanges;
	}
	@JsonProperty(value="ReadDateRanges")
	public void setReadDateRanges(
		String readDateRanges )
	{
		this.readDateRanges = readDateRanges;
	}
	
	/**
	 * Decides whether a message dated date still counts as unread. A date inside any stored range
	 * is read. With fewer than five ranges, everything outside them stays new. With five or more,
	 * only dates at or after the start of the last, oldest range stay new. Example with ranges
	 * starting at 50, 40, 30, 20 and 10: time 5 gives false, and time 15, outside every range,
	 * gives true.
	 */
	@JsonIgnore
	public boolean isNew( Date date )
	{
		if ( read == null || read.size() == 0 )
			return true;	// have never read all messages on any feed
		
		for ( DateRange range : read )
			if ( range.isBetween( date ))
				return false;		// message is already read
		
		if ( read.size() < 5 )
			return true;	// not read many feeds, so there is looks too much newness
		
		// read.get(size - 1) is the range with the earliest fromDate only while the list is sorted
		// newest first.
		if ( !read.get( read.size() - 1 ).getFromDate().after( date ) )
			return true;		// message is not older than the oldest date range
		return false;
	}
	
	/**
	 * Records readRange in read. When it overlaps a stored range, it is merged into the first such
	 * range and the method returns at once without re-sorting. Otherwise readRange itself, not a
	 * copy, is appended, the list is sorted with the latest fromDate first, and overlapping
	 * neighbours are combined.
	 */
	@JsonIgnore
	public void hasRead( DateRange readRange )
	{
		// first run we create and exit!
		if ( read == null || read.size() == 0 )
		{
			read = new ArrayList<DateRange>();
			read.add( readRange );
			return;
		}
		
		// merge into the first existing range that overlaps the new one
		for ( DateRange range : read )
		{
			if ( range.isOverlap( readRange ))
			{
				range.merge( readRange );
				return;
			}
		}
		
		// no overlap, so add to list
		read.add( readRange );
		// newest ranges first
		Collections.sort(read, new Comparator<Object>()
				{
				    // Sorts by fromDate, latest first: when x1 starts before x2 it returns 1, so
				    // x1 goes after x2. Equal starts return 0 and keep their order, because
				    // Collections.sort is stable.
				    @Override
				    public int compare( Object o1, Object o2 )
				    {
				    	DateRange x1 = ((DateRange) o1);
				    	DateRange x2 = ((DateRange) o2);
						int sComp = 0;
				    	if ( x1.getFromDate().before( x2.getFromDate()) )
				    		sComp = 1;
				    	else if ( x1.getFromDate().after( x2.getFromDate()) )
				    		sComp = -1;
				    	else
				    		sComp = 0;
				        return sComp;
				    }
				});
		
		// neighbours that overlap after sorting become one range
		List<DateRange> merged = new ArrayList<DateRange>();
		
		// One pass over the sorted list: each range either widens the last kept range it overlaps
		// or becomes a new kept range, so a chain of three overlapping neighbours ends up as one
		// range.
		for ( DateRange range : read )
		{
			if ( merged.size() > 0 && merged.get( merged.size() - 1 ).isOverlap( range ) )
				merged.get( merged.size() - 1 ).merge( range );
			else
				merged.add( range );
		}
		// read now points at a new ArrayList, so a list reference obtained earlier from getRead no
		// longer reflects later changes.
		read = merged;
	}
	

}
