/*
 * Holds one geographic point with its identifiers, timestamps, descriptive text and file
 * references, and carries it between Android components as a Parcelable. Latitude, longitude and
 * accuracy are boxed Doubles, so a parcel can carry them as null. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, with a one-byte flag before each Double.
 * toJSON exports only a few fields for the web page, while getThumbnail and getCreatedDate derive
 * display values from the stored coordinates and creation time.
 */
package io.cordova.geodyssey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

public class GeoLocObject implements Parcelable{

	/**
	 * Numeric record id, kept apart from guid; the lookups in JSInterface compare guid, not this
	 * value.
	 */
	private long mid = 0;
	private String guid = "";
	/**
	 * Both timestamps are milliseconds since the epoch, as getCreatedDate passes timestampcreated
	 * straight to Date.
	 */
	private long timestampcreated = 0;
	private long timestampmodified = 0;
	private String nearestlocation = "";
	/**
	 * Boxed so that a parcel can restore null; the default is 0.0, so a newly constructed object
	 * has non-null coordinates until a parcel says otherwise.
	 */
	private Double latitude = 0.00;
	private Double longitude = 0.00 ;
	private Double accuracy = 0.00;
	private String groupid = "";
	private String note = "";
	private String title = "";
	private String picPath = "";
	private String address = "";
	private String proj4json = "";
	
	public GeoLocObject (){
		super();
	}
	
	public long getID(){
		return mid;
	}
    public void setID(long value){
    	mid = value;
    }
	
	public String getGUID(){
		return guid;
	}
    public void setGUID(String value){
    	guid = value;
    }

    public String getGroupID(){
		return groupid;
	}
    public void setGroupID(String value){
    	groupid = value;
    }
    
    public long getTimestampCreated(){
		return timestampcreated;
	}
    public void setTimestampCreated(long value){
    	timestampcreated = value;
    }
    public long getTimestampModified(){
		return timestampmodified;
	}
    public void setTimestampModified(long value){
    	timestampmodified = value;
    }
    
    public String getNearestLocation(){
		return nearestlocation;
	}
    public void setNearestLocation(String value){
    	nearestlocation = value;
    }
    
    public Double getLatitude(){
		return latitude;
	}
    public void setLatitude(Double value){
    	latitude = value;
    }
    public Double getLongitude(){
		return longitude;
	}
    public void setLongitude(Double value){
    	longitude = value;
    }
    public Double getAccuracy(){
		return accuracy;
	}
    public void setAccuracy(Double value){
    	accuracy = value;
    }
    
    /**
     * Builds a static map image request from the coordinates, using them as both the centre and
     * the marker position, with fixed zoom and a 200x200 size; the values go in through Double's
     * toString with no rounding.
     */
    public String getThumbnail (){
    	return "http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=8&markers=icon:http://tinyurl.com/2ftvtt6|" + latitude + "," + longitude + "&size=200x200&sensor=false";
    }
    
    /**
     * Pulls fields out of an HTML-like description laid out as name, "Time:", "Latitude: ",
     * "Longitude: ", with the magnitude as the last whitespace-separated token. Each begin index
     * is the label's position plus its length, so a missing label gives a begin of label length
     * minus one. For "Foo<br />Time: 123<br />Latitude: 12.34 Longitude: 56.78 M 4.5" this sets
     * latitude 12.34, longitude 56.78, name "Foo" and created time 123.
     */
    private void parseDescription(String features) {
		final String latLb = "Latitude: ";
		int latBegin = features.indexOf(latLb) + latLb.length();

		final String lonLb = "Longitude: ";
		int lonBegin = features.indexOf(lonLb) + lonLb.length();

		final String depthLb = "Depth:";
		int depthBegin = features.indexOf(depthLb) + depthLb.length();

		final String ampLb = "M ";
		int ampBegin = features.indexOf(ampLb) + ampLb.length();

		final String timeLb = "Time:";
		int timeBegin = features.indexOf(timeLb) + timeLb.length();

		/*
		 * Parse lat/lon
		 */

		final String latStr = features.substring(latBegin, latBegin + 5);
		final double lat = Double.parseDouble(latStr);

		final String lonStr = features.substring(lonBegin, lonBegin + 5);
		final double lon = Double.parseDouble(lonStr);

		/*
		 * Parse amplitude
		 */

		final String[] ampArr = features.split("\\s+");
		final String ampStr = ampArr[ampArr.length - 1];
		final double amp = Double.parseDouble(ampStr);

		/*
		 * Parse name and time
		 */

		final String interrim = features.substring(timeBegin, latBegin
				- latLb.length());
		final String msgTime = interrim.replace("<br />", "").trim();
		final long time = Integer.parseInt(msgTime);

		// Everything before "Time:" is taken as the place name.
		final String interrim2 = features
				.substring(0, timeBegin - timeLb.length());
		final String name = interrim2.replace("<br />", "").trim();

		this.setLatitude(lat);
		this.setLongitude(lon);
		this.setNearestLocation(name);
		this.setTimestampCreated(time);
	}

    /**
     * Drops the final character; an empty string makes substring throw because the end index is
     * -1.
     */
    private static String removeLastChar(String s) {
	    return s.substring(0, s.length() - 1);
	}

    public String getNote(){
		return note;
	}
    public void setNote(String value){
    	note = value;
    }

    public String getTitle(){
		return title;
	}
    public void setTitle(String value){
    	title = value;
    }
    
    public String getAddress(){
		return address;
	}
    public void setAddress(String value){
    	address = value;
    }
    
    public String getPROJ4JSON(){
		return proj4json;
	}
    public void setPROJ4JSON(String value){
    	proj4json = value;
    }
    
    public String getPicPath(){
		return picPath;
	}
    public void setPicPath(String value){
    	picPath = value;
    }
    
    /**
     * Treats the creation time as epoch milliseconds and formats it with Date.toString, which uses
     * the device's default time zone.
     */
    public String getCreatedDate(){
    	Date timestamp= new Date(this.getTimestampCreated());
    	return timestamp.toString();
    }
    
	/**
	 * Exports only guid, address and proj4json. If a put throws, the catch ends the sequence and
	 * the returned object holds the keys added before the failure.
	 */
	public JSONObject toJSON(){
		JSONObject jsonObj;
	    jsonObj = new JSONObject();
	    try {
	        jsonObj.put("guid", this.guid);
	        jsonObj.put("address", this.address);
	        jsonObj.put("proj4json", this.proj4json);
	    } catch (Exception e) {

	    }

		return jsonObj;
	}

    // Parcelling part
    protected GeoLocObject(Parcel in) {
        this.mid = in.readLong();
        this.guid = in.readString();
        this.timestampcreated = in.readLong();
        this.timestampmodified = in.readLong();
        this.nearestlocation = in.readString();
        if (in.readByte() == 0) {
            this.latitude = null;
        } else {
            this.latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.longitude = null;
        } else {
            this.longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.accuracy = null;
        } else {
            this.accuracy = in.readDouble();
        }
        this.groupid = in.readString();
        this.note = in.readString();
        this.title = in.readString();
        this.picPath = in.readString();
        this.address = in.readString();
        this.proj4json = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are among the parcelled fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeString(guid);
        dest.writeLong(timestampcreated);
        dest.writeLong(timestampmodified);
        dest.writeString(nearestlocation);
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitude);
        }
        if (accuracy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(accuracy);
        }
        dest.writeString(groupid);
        dest.writeString(note);
        dest.writeString(title);
        dest.writeString(picPath);
        dest.writeString(address);
        dest.writeString(proj4json);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GeoLocObject> CREATOR = new Parcelable.Creator<GeoLocObject>() {
        @Override
        public GeoLocObject createFromParcel(Parcel in) {
            return new GeoLocObject(in);
        }

        @Override
        public GeoLocObject[] newArray(int size) {
            return new GeoLocObject[size];
        }
    };
}
