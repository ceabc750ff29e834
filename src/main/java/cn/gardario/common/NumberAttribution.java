/*
 * Maps an eleven-digit number starting with 1 to a carrier label and a two-part place name held in
 * static tables. init feeds a binary stream to read, which decodes records into name lists and
 * into blocks of packed prefixes. Each block is paired with a code that points at two names. The
 * public lookups clean the number through NumberFormat, pick the carrier by regular expression,
 * search the blocks for the first seven digits and join the parts with spaces. The tables are
 * shared static state, so init must run before any place can be found.
 */
package cn.gardario.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberAttribution {
	
	private enum PhoneCarrier { CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM, UNKNOWN };
	
    /**
     * The patterns are tried in the order mobile, unicom, telecom, and each needs a three-digit
     * prefix plus eight digits.
     */
    private static final String CHINA_MOBILE_CARRIER_REGEX = "(134|135|136|137|138|139|147|150|151|152|157|158|159|182|183|187|188)([0-9]{8})";
    private static final String CHINA_UNICOM_CARRIER_REGEX = "(130|131|132|155|156|185|186)([0-9]{8})";
    private static final String CHINA_TELECOM_CARRIER_REGEX = "(133|153|180|189)([0-9]{8})";	

    /**
     * Type 0 has no branch, so it ends parsing as an unknown record.
     */
    private static final int TYPE_CITY1 = 1;
    private static final int TYPE_CITY2 = 2;
    private static final int TYPE_NUMBER = 3;
    
    /**
     * mCity1 and mCity2 hold names addressed by index. mNumberBytes and mCityCode are parallel
     * lists, where entry m of one belongs to entry m of the other.
     */
    private static ArrayList<String> mCity1 = new ArrayList<String>();
    private static ArrayList<String> mCity2 = new ArrayList<String>();
    private static ArrayList<byte[]> mNumberBytes = new ArrayList<byte[]>();
    private static ArrayList<Integer> mCityCode = new ArrayList<Integer>();
    
    /**
     * Cleared when the data cannot be read or a number record or type is malformed. getAttribution
     * then returns an empty string, although the lists keep whatever was parsed before the error.
     */
    private static boolean mFileExist = true;
    
    /**
     * Loads only while mCity1 is empty, so calls after a load that filled it are ignored.
     */
    public static void init(InputStream in) {
    	if (mCity1.size() <= 0 && in != null) {
			try {
				mFileExist = true;
				read(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    private static void read(InputStream in) {
    	
    	if (in == null) {
    		
    	} else {
			byte[] fileContent = null;
    		
			// read to the end: available() and a single read may give less than the whole file
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (FileTool.copyFile(in, out)) {
				fileContent = out.toByteArray();
			}
			
	    	if (null == fileContent) {
	    		mFileExist = false;
	    		return;
	    	}
	    	
    		int i = 0;
    		while(i < fileContent.length) {
    			
    			int type = 0;
    			int size = 0;
    			
    			// the top two bits of a record's first byte hold its type, the low six bits its size
    			byte b = fileContent[i];
    			type = (b >> 6) & 0x3;
    			i++;
    			
    			if (TYPE_CITY1 == type) {
    				size = b & 0x3F;
    				String s;
    				if (0 != size) {
        				byte[] bytes = new byte[size];
        				// If this bounds check fails the loop just ends and, unlike the number
        				// branch, mFileExist keeps its value.
        				if (i + size < fileContent.length) {
        					for (int j = 0; j < size; j++) {
        						bytes[j] = fileContent[i+j];
        					}
        				} else {
        					break;
        				}
        				
        				try {
    						s = new String(bytes, "GBK");
    					} catch (UnsupportedEncodingException e) {
    						s = "";
    					}
        				
        				mCity1.add(s);
    				} else {
    					
    					mCity1.add("");
    				}
    				i += size;				
    			} else if (TYPE_CITY2 == type){
    				size = b & 0x3F;
    				String s;
    				if (0 != size) {
    					byte[] bytes = new byte[size];	
    					if (i + size < fileContent.length) {
        					for(int j = 0; j < size; j++) {
        						bytes[j] = fileContent[i+j];
        					}
        				} else {
        					break;
        				}
        				
    					
    					try {
    						s = new String(bytes, "GBK");
    					} catch (UnsupportedEncodingException e) {
    						s = "";
    					}
        				
        				mCity2.add(s);
    				} else {
    					
    					mCity2.add("");
    				}
    				i += size;
    			} else if (TYPE_NUMBER == type) {
    				
    				if (i + 4 - 1 >= fileContent.length) {
    					mFileExist = false;
    					break;
    				}
    				
    				// The payload length has 30 bits: the header's low six bits followed by three
    				// big-endian bytes. For header 0xC0 then 00 00 0A, the type is 3 and the
    				// length is 10.
    				int value =
    					(((b & 0x3F) << 24) & 0xFF000000)
    					| ((fileContent[i+0] << 16) & 0x00FF0000)
    					| ((fileContent[i+1] << 8) & 0x0000FF00)
    					| (fileContent[i+2] & 0x000000FF);
    				
    				i += 3;
    				
    				if (i + value >= fileContent.length) {
    					mFileExist = false;
    					break;
    				}
    				
    				byte[] number = new byte[value];
    				System.arraycopy(fileContent, i, number, 0, value);
    				i += value;
    				
    				// After the packed prefixes comes a two-byte big-endian code, which getCitys
    				// splits into the two name indices.
    				if (i + 2 > fileContent.length) {
    					mFileExist = false;
    					break;
    				}
    				
    				byte[] cc = new byte[2];
    				cc[0] = fileContent[i];
    				cc[1] = fileContent[i+1];
    				i += 2;
    				
    				int cityCode = (cc[0] & 0xff) << 8 | (cc[1] & 0xff);
    				mNumberBytes.add(number);
    				mCityCode.add(cityCode);	
    			} else { //unknown type
    				mFileExist = false;
    				break;
    			}
    		}    		
    	}
    }
    
    /**
     * Returns the full carrier label, a space, then the place, and trim drops the separator when
     * either side is empty. Input that does not clean to eleven characters starting with 1 gives
     * an empty string.
     */
    public static String getVendorAndAttribution(String number) {
    	String attribution = "";
    	String vendor;
    	
		String source = NumberFormat.getCleanPhoneNumber(number);
		
		if (source == null || source.equals("") || source.length() != 11 || !source.startsWith("1")) {
			attribution = "";
    	} else {

    		vendor = getPhoneNumberCarrierName(source);	   		
    		attribution = getAttributionByPrefix(source);
    		
    		attribution = (vendor + " " + attribution).trim();
    	}

    	return attribution;
    }
    
    /**
     * Same checks as getVendorAndAttribution, but the place comes first and the short carrier
     * label is used.
     */
    public static String getAttributionAndVendor(String number) {
    	String attribution = "";
    	String vendor;
    	
		String source = NumberFormat.getCleanPhoneNumber(number);
		
		if (source == null || source.equals("") || source.length() != 11 || !source.startsWith("1")) {
			attribution = "";
    	} else {

    		vendor = getCarrierName(source);
    		attribution = getAttributionByPrefix(source);
    		
    		attribution = (attribution + " " + vendor).trim();    	
    		
    	}		

    	return attribution;
    }
    
    private static String getPhoneNumberCarrierName(String number) {
		PhoneCarrier carrierId = getPhoneNumberCarrierId(number);
		String carrier = "";
		
		switch(carrierId) {
		case CHINA_MOBILE:
			carrier = "中国移动";
			break;
		case CHINA_UNICOM:
			carrier = "中国联通";
			break;
		case CHINA_TELECOM:
			carrier = "中国电信";
			break;
		default:
			break;
		}
		
		return carrier;
	}
    
	private static String getCarrierName(String number) {
		PhoneCarrier carrierId = getPhoneNumberCarrierId(number);
		String carrier = "";
		
		switch(carrierId) {
		case CHINA_MOBILE:
			carrier = "移动";
			break;
		case CHINA_UNICOM:
			carrier = "联通";
			break;
		case CHINA_TELECOM:
			carrier = "电信";
			break;
		default:
			break;
		}
		
		return carrier;
	}
    
    /**
     * Uses find, but callers pass eleven characters and each pattern needs eleven, so a match
     * spans the whole number. The patterns are compiled on every call.
     */
    private static PhoneCarrier getPhoneNumberCarrierId(String number) {
    	
		PhoneCarrier carrierId = PhoneCarrier.UNKNOWN;
		
		Pattern mobilePattern = Pattern.compile(CHINA_MOBILE_CARRIER_REGEX);
		Matcher mobileMatcher = mobilePattern.matcher(number);
		if(mobileMatcher.find()){
			carrierId = PhoneCarrier.CHINA_MOBILE;
		}else{
			Pattern chinaUnicomPattern = Pattern.compile(CHINA_UNICOM_CARRIER_REGEX);
			Matcher matcher = chinaUnicomPattern.matcher(number);
			if(matcher.find()){
				carrierId = PhoneCarrier.CHINA_UNICOM;
			}else{
				Pattern chinaTelecomPattern = Pattern.compile(CHINA_TELECOM_CARRIER_REGEX);
				Matcher telecomMatcher = chinaTelecomPattern.matcher(number);
				if(telecomMatcher.find()){
					carrierId = PhoneCarrier.CHINA_TELECOM;
				}
			}
		}     	

		return carrierId;
	}    
    
    private static String getAttributionByPrefix(String number) {
    	String sumNumber = (number.length() > 6) ? number.substring(0, 7) : number;
    	return getAttribution(sumNumber);
    }   
    
    private static String getAttribution(String number) {
    	String city = "";
    	
    	// Needs exactly seven characters starting with 1 and a table that loaded without error;
    	// otherwise the result is empty.
    	if (number.length() == 7 && number.charAt(0) == '1' && mFileExist) {
    		String num = number.substring(1, 7);
    		
    		int value = 0;
    		try {
    			value = Integer.parseInt(num);
    		} catch (NumberFormatException e) {
    			value = 0;
    		}
    		
    		// The six digits after the leading 1 are read as one decimal number. It is at most
    		// 999999, so it fits in 20 bits and splits into five nibbles. For 1300001, 300001 is
    		// 0x493E1, giving 4, 9, 3, E, 1.
    		byte b1 = (byte)((value >> 16) & 0xf);
    		byte b2 = (byte)((value >> 12) & 0xf);
    		byte b3 = (byte)((value >> 8) & 0xf);
    		byte b4 = (byte)((value >> 4) & 0xf);
    		byte b5 = (byte)(value & 0xf);
    		
    		// each entry is five 4-bit nibbles packed back to back
    		for (int m = 0; m < mNumberBytes.size(); m++) {
    			byte[] bytes = mNumberBytes.get(m);
    			// i counts nibbles, so a block holds length*2 of them. An entry at an even i
    			// starts in the high half of byte i/2, and one at an odd i starts in its low half.
    			// Masking with 0xf after each shift discards the sign extension of negative bytes.
    			// The first match, in load order, wins.
    			for (int i = 0; i + 5 <= bytes.length * 2; i+=5) {
        			if (i % 2 == 0) {	
        				if ((((bytes[i/2] >> 4) & 0xf) == b1)
        						&& ((bytes[i/2] & 0xf) == b2)
        						&& ((bytes[i/2+1] >> 4) & 0xf)== b3
        						&& ((bytes[i/2+1] & 0xf) == b4)
        						&& ((bytes[i/2+2] >> 4) & 0xf) == b5) {
        					
        					city = getCitys(mCityCode.get(m));
        					return city;
        				}
        			} else {
        				if ((bytes[i/2] & 0xf) == b1
        						&& ((bytes[i/2+1] >> 4) & 0xf) == b2
        						&& (bytes[i/2+1] & 0xf) == b3
        						&& ((bytes[i/2+2] >> 4) & 0xf )== b4
        						&& (bytes[i/2+2] & 0xf )== b5) {
        					
        					city = getCitys(mCityCode.get(m));
        					return city;
        				}
        			}
        		}
    		}
    	}
    	
    	return city;
    }
    
    /**
     * The high six bits index mCity1 and the low ten bits index mCity2. For example, code 0x0805
     * gives indices 2 and 5, and the two names are joined by a space.
     */
    private static String getCitys(int code) {
    	int code1 = (((0xFFFF) & code) >> 10) & 0x3F;
    	int code2 = code & 0x3FF;
    	
    	String city = mCity1.get(code1);
    	city += " " + mCity2.get(code2);
    	
    	return city;
    }
}
