package com.facebook.library.user;

import com.facebook.Session;
import com.facebook.library.sharing.others.FacebookFragmentActivity;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a GraphUser for one session. Email and gender are copied once at construction, while the
 * other getters read the wrapped user on every call.
 */
public class User 
{
	protected FacebookFragmentActivity context;
	protected Session session;
	protected GraphUser user;
	protected String userEmailID;
	protected String userGender;
	
	/**
	 * Constructor method to initialize the user information object
	 * @param graphuser The user object of GraphUser type which has information of the user
	 * @param context The current context
	 * @param session The session of the user
	 */
	User(GraphUser graphuser, FacebookFragmentActivity context, Session session)
	{
		this.user=graphuser;
		this.context=context;
		this.session=session;
		// Runs only after user is assigned, because it reads that field.
		processUserInformation();
	}
	
	/**
	 * This method takes the email-ID and the gender of the 
	 * user from the JSON Object and sets the corresponding fields
	 */
	private void processUserInformation() 
	{
		// If user is null, jsonObj stays null and the general catch below absorbs the failure, so
		// both fields stay null.
		JSONObject jsonObj	= null;
		if(user !=null)			
			jsonObj = user.getInnerJSONObject();
		try 
		{
			// A missing email (no email permission) leaves it null, and gender is still read.
			setUserEmailID(jsonObj.optString("email", null));		
		    setUserGender(jsonObj.getString("gender"));				
		} 
		catch(JSONException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{

		}
	}
	
	/**
	 * Method to get unique ID of the user
	 * @return the user ID
	 */
	public String getUserId()
	{
		// Each getter returns null while context.isSessionOpenRestrict() is false. The email and
		// gender getters are not gated this way.
		return context.isSessionOpenRestrict()?user.getId():null;
	}
	
	/**
	 * Method to get the user name of the user if exists
	 */
	public String getUserName()
	{
		return context.isSessionOpenRestrict()?user.getUsername():null;
	}
	
	/**
	 * Method to get the birthday of the user
	 * @return null if the user birthday is not specified and returns the birthday otherwise
	 */
	public String getUserBirthday()
	{
		return context.isSessionOpenRestrict()?user.getBirthday():null;
	}	
	
	/**
	 * returns the full name of the user (Firstname MiddleName LastName)
	 */
	public String getName()
	{
		return context.isSessionOpenRestrict()?user.getName():null;
	}
	
	/**
	 * returns the user first name
	 */
	public String getUserFirstName()
	{
		return context.isSessionOpenRestrict()?user.getFirstName():null;
	}
	
	/**
	 * returns the user middle name
	 */
	public String getUserMiddleName()
	{
		return context.isSessionOpenRestrict()?user.getMiddleName():null;
	}
	
	/**
	 * returns the user last name
	 */
	public String getUserLastName()
	{
		return context.isSessionOpenRestrict()?user.getLastName():null;
	}
	
	/**
	 * returns the location of the user as GraphLocation. Use GraphLocation.getLatitude()
	 * and GraphLocation.getLongitude() to get the latitude and longitude data in double format.
	 */
	public GraphLocation getUserLocation()
	{
		return context.isSessionOpenRestrict() && user.getLocation()!=null?user.getLocation().getLocation():null;
	}
	
	/**
	 * private method to set the user Email-ID
	 */
	private void setUserEmailID(String str)
	{
		this.userEmailID=str;
	}
	
	/**
	 * returns the user email-ID as a string
	 */
	public String getUserEmailID()
	{
		// Keeps the value captured at construction even after the session state changes.
		return this.userEmailID;
	}
	
	/**
	 * private method to set the user Gender
	 */
	private void setUserGender(String str)
	{
		this.userGender=str;
	}
	
	/**
	 * returns the user gender as a string
	 */
	public String getUserGender()
	{
		return this.userGender;
	}
}
