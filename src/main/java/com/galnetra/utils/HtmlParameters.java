/*
 * Wraps a servlet request's parameters so callers read values by name and index whether the form
 * was plain or multipart. The request constructor fills either the request's parameter map or an
 * HttpUpload parse, and each getter reads the map first, falling back to the upload. The
 * constructor also stores a 12-character gid request attribute and loads a session map keyed by
 * gid. That map holds ordered lists of ViewControlBean entries, each named by a control and
 * carrying its own keep values. A keep map created here reaches the session only through
 * remembersKeepValues.
 */
package com.galnetra.utils;

import com.galnetra.bean.ViewControlBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HtmlParameters {
	/**
	 * Null after a successful multipart parse, when upload holds the values instead; the Map
	 * constructor sets only this field.
	 */
	private Map map = null;
	private String encoding = "";
	private HttpUpload upload = null;
	private Map keepMap = null;
	/**
	 * Session attribute under which the gid-keyed keep map lives.
	 */
	private final String KEEP_SESSION_NAME = "keep.session.value"; 
	public final String GID_PARAM = "gid";
	public final int TIMESTAMP_FORMAT_YMD = 1;
	public final int TIMESTAMP_FORMAT_YM = 2;
	public final int TIMESTAMP_FORMAT_Y = 3;
	
	private HtmlParameters() {
	}
	
	public HtmlParameters( HttpServletRequest req ) {
		int index = -1;
		String contentType = req.getContentType();
		encoding = req.getCharacterEncoding();
		if ( contentType != null ) {
			// Matched as a lowercase substring, so a value like "multipart/form-data; boundary=x"
			// still counts.
			index = contentType.toLowerCase().indexOf("multipart/form-data");
		} else {
			index = -1;
		}
		if ( index != -1 ) {
			try {
				upload = new HttpUpload( req );
			} catch ( Exception e ) {
				e.printStackTrace();
				index = -1;
				map = req.getParameterMap();
			};
		} else {
			map = req.getParameterMap();
		}

		// A gid already set as a request attribute wins over the gid parameter; for an array
		// attribute the last element is taken.
		Object obj = req.getAttribute( GID_PARAM );
		String gid = null;
		if ( obj == null ) {
			// Needs map or upload already set, so it must follow the branch above.
			gid = this.getString( GID_PARAM );	
		} else {
			if ( obj.getClass().isArray() == true ) {
				String[] gids = (String[])obj;
				if ( gids != null ) {
					gid = gids[gids.length - 1];
				}
			} else {
				gid = obj.toString();
			}
		}
		// getString returns "" rather than null for a missing key, so an absent gid fails the
		// length check and gets a random 12-character value; storing it back lets
		// getCorrectnessGID return it.
		if ( gid == null || gid.length() != 12 ) gid = Utilitys.generateRandomString(12);
		req.setAttribute( GID_PARAM, gid );
		// getSession(false) creates no session, so keepMap stays null when none exists.
		HttpSession session = req.getSession(false);
		if ( session != null ) {
			keepMap = (Map)session.getAttribute(KEEP_SESSION_NAME);
		}
	}
	
	/**
	 * Builds from a ready map only: no gid is assigned, no keep map is loaded and upload stays
	 * null.
	 */
	public HtmlParameters( Map pMap ) {
		map = pMap;
	}
		
	/**
	 * Returns null when map is null and no upload was parsed; for uploads only form fields are
	 * included, each mapped to its String[] values.
	 */
	public HashMap getHtmlParametersMap() {
		HashMap hMap = null;
		if ( map != null ) {
			hMap = new HashMap( map );
		} else if ( upload != null ) {
			String[] strArray = upload.getParameterNames( false );
			if ( strArray != null ) {
				hMap = new HashMap( strArray.length );
				for ( int i = 0 ; i < strArray.length ; i++ ) {
					hMap.put( strArray[i], upload.getParameters(strArray[i]) );
				};
				return hMap;
			} else {
				hMap = new HashMap();
			}
		}
		return hMap;
	}
	
	/**
	 * A non-array value in the map counts as 0; the upload path counts the items sharing this
	 * field name.
	 */
	public int getCountKey( String pKey ) {
		int count = 0;
		Object obj = null;
		if ( map != null ) {
			obj = map.get( pKey );
			if ( obj != null ) {
				if ( obj.getClass().isArray() ) {
					String[] datas = (String[])obj;
					count = datas.length;
				}
			}
		} else {
			count = upload.getParameterCount( pKey );
		}		
		return count;
	}
	
	/**
	 * Any index outside the array, including -1, selects the last value: for {"a","b","c"} index 5
	 * and index -1 both give "c". A missing key gives "".
	 */
	public String getString( String pKey , int pIdx ) {
		String data = "";
		if ( map != null ) {
			Object obj = map.get( pKey);
			if ( obj != null ) {
				if ( obj.getClass().isArray() == true ) {
					String[] datas = (String[])obj;
					if ( datas != null ) {
						if ( pIdx >= 0 && pIdx < datas.length ) {
							data = datas[pIdx];
						} else {
							data = datas[datas.length - 1];
						}
					}
				} else {
					data = obj.toString();
				}
			}
		} else {
			String[] datas = upload.getParameters( pKey );
			if ( datas != null ) {
				if ( pIdx >= 0 && pIdx < datas.length ) {
					data = datas[pIdx];
				} else {
					data = datas[datas.length - 1];
				}
			}
		}
		return data;		
	}
	
	public String getString( String pKey ) {
		return getString( pKey , -1 );
	}

	/**
	 * An empty value, including a missing key, is replaced by the default.
	 */
	public String getString4Default( String pKey , String pDefault ) {
		String data = this.getString( pKey );
		if ( data.equals("") ) data = pDefault;
		return data;
	}
	
	/**
	 * A missing or unparsable value yields 0 because the exception is swallowed.
	 */
	public int getInt( String pKey , int pIdx ) {
		int intdata = 0;
		String data;
		if ( pIdx == -1 ) {
			data = this.getString( pKey );
		} else {
			data = this.getString( pKey , pIdx );
		}
		try {
			intdata = Integer.parseInt( data );
		} catch ( Exception e ) {
		};
		return intdata;
	}

	public int getInt( String pKey ) {
		return getInt( pKey , -1 );
	}

	/**
	 * A real 0 cannot be told apart from a missing value, so it is also replaced by the default.
	 */
	public int getInt4Default( String pKey , int pDefault ) {
		int data = this.getInt( pKey );
		if ( data == 0 ) data = pDefault;
		return data;
	}

	/**
	 * Combines the fields pKey_years, pKey_months and pKey_days; with birth_years=2001,
	 * birth_months=04 and birth_days=09 the YMD form parses "2001/04/09" using "yyyy/MM/dd".
	 * Format values other than YM and Y fall through to YMD, and any parse failure returns null.
	 */
	public Timestamp getTimestamp( String pKey , int pInt ) {
		Timestamp time = null;
		try {
			if ( pInt == TIMESTAMP_FORMAT_YM ) {
				String strTime = new StringBuffer( getString( new StringBuffer().append(pKey) .append("_years").toString() ))
				          .append( "/" )
						  .append( getString( new StringBuffer().append(pKey).append("_months").toString() ))
						  .toString();
				time = Utilitys.TimestampForDateTimeString( strTime , "yyyy/MM" );
			} else if ( pInt == TIMESTAMP_FORMAT_Y ) {
				String strTime = getString( new StringBuffer().append(pKey).append("_years").toString() );
				time = Utilitys.TimestampForDateTimeString( strTime , "yyyy" );				
			} else {
				String strTime = new StringBuffer( getString( new StringBuffer().append(pKey) .append("_years").toString() ))
				          .append( "/" )
						  .append( getString( new StringBuffer().append(pKey).append("_months").toString() ))
				          .append( "/" )
						  .append( getString( new StringBuffer().append(pKey).append("_days").toString() ))
						  .toString();
				time = Utilitys.TimestampForDateTimeString( strTime , "yyyy/MM/dd" );
			}
		} catch ( Exception e ) {};
		return time;
	}
	
	public Timestamp getTimestamp( String pKey ) {
		return getTimestamp( pKey , TIMESTAMP_FORMAT_YMD );
	}

	public Timestamp getTimestamp4DefaultNow( String pKey ) {
		Timestamp time = getTimestamp( pKey , TIMESTAMP_FORMAT_YMD );
		if ( time == null ) {
			time = new Timestamp( System.currentTimeMillis() );
		}
		return time;
	}
	
	public HttpUpload getUpload() {
		return upload;
	}
	
	/**
	 * Usable only after a multipart parse, since upload is dereferenced without a check.
	 */
	public String getFileName( String pfieldName ) {
		return upload.getFileName( pfieldName );
	}
	
	/**
	 * getSession(true) creates a session if needed, but nothing is stored while keepMap is null.
	 */
	public void remembersKeepValues( HttpServletRequest req ) {
		HttpSession session = req.getSession( true );
		if ( keepMap != null ) {
			session.setAttribute( KEEP_SESSION_NAME , keepMap );
		}		
	}
	
	public void forgetsKeepValues( HttpServletRequest req ) {
		HttpSession session = req.getSession( true );
		session.removeAttribute( KEEP_SESSION_NAME );
	}
	
	public String getCorrectnessGID( HttpServletRequest req ) {
		String gid = (String)req.getAttribute( GID_PARAM  );
		return gid;
	}
	
	public boolean isExistsKeepGID( String pGID ) {
		boolean isExists = false;
		if ( keepMap != null ) isExists = keepMap.containsKey( pGID );
		return isExists;
	}
	
	private List getKeepList( String pGID ) {
		List result = null;
		if ( isExistsKeepGID( pGID ) ) {
			result = (List)keepMap.get( pGID );
		}
		return result;
	}
	
 	/**
 	 * Control names are matched through ViewControlBean.isYourName, not by equality here.
 	 */
 	public boolean isExistsKeepControl( String pGID , String pControl ) {
		boolean isExists = false;
		List keepList = getKeepList( pGID );
		if ( keepList != null ) {
			for ( int i = 0 ; i < keepList.size() ; i++ ) {
				ViewControlBean vcb = (ViewControlBean)keepList.get(i);
				isExists = vcb.isYourName( pControl );
				if ( isExists ) break;
			}
		}		
		return isExists;
	}
	
	/**
	 * True only when a bean with this control name holds a non-null value for pKey; matching beans
	 * without it are skipped and the scan continues.
	 */
	public boolean isExistsKeepValue( String pGID , String pControl , String pKey ) {
		boolean isExists = false;
		List keepList = getKeepList( pGID );
		if ( keepList != null ) {
			for ( int i = 0 ; i < keepList.size() ; i++ ) {
				ViewControlBean vcb = (ViewControlBean)keepList.get(i);
				isExists = vcb.isYourName( pControl );
				if ( isExists ) {
					if ( vcb.getKeepValue( pKey ) != null ) {
						isExists = true;
						break;
					}
					isExists = false;
				}
			}
		}		
		return isExists;
	}
	
	/**
	 * Removes only the first bean matching the control name.
	 */
	public void removeNowControlBean( String pGID , String pControl ) {
		List keepList = null;
		boolean isExists;
		if ( isExistsKeepControl( pGID , pControl ) ) {
			keepList = (List)keepMap.get( pGID );
			for ( int i = 0 ; i < keepList.size() ; i++ ) {
				ViewControlBean vcb = (ViewControlBean)keepList.get(i);
				isExists = vcb.isYourName( pControl );
				if ( isExists ) {
					keepList.remove( i );
					break;
				}
			}
		}
	}
		
	public void removeGID( String pGID ) {
		if ( keepMap != null ) {
			if ( keepMap.containsKey( pGID) ) {
				keepMap.remove( pGID );
			}
		}
	}
	
	/**
	 * The current control is the last bean in the gid's list; an empty or missing list yields
	 * null.
	 */
	public ViewControlBean getNowControlBean( String pGID ) {
		List keepList = getKeepList( pGID );
		int lastindex;
		ViewControlBean vcb = null; 
		if ( keepList != null ) {
			lastindex = keepList.size() -1;
			if ( lastindex >= 0 ) {
				vcb = (ViewControlBean)keepList.get( lastindex );
			}
		}
		return vcb;
	}
	
	public ViewControlBean getNowControlBean( String pGID , String pControl ) {
		List keepList = getKeepList( pGID );
		boolean isExists;
		ViewControlBean vcb = null; 
		if ( keepList != null ) {
			for ( int i = 0 ; i < keepList.size() ; i++ ) {
				vcb = (ViewControlBean)keepList.get(i); 
				isExists = vcb.isYourName( pControl );
				if ( isExists ) {
					return vcb;
				}
				vcb = null;
			}
		}
		return vcb;
	}
	
	/**
	 * A null default becomes "", so the result is never null unless a bean's getName returns null.
	 */
	public String getBackControl( String pGID , String pDefault ) {
		String result = (pDefault!=null)?pDefault:"";
		ViewControlBean vcb = getNowControlBean( pGID );
		if ( vcb != null ) {
			result = vcb.getName();
		}
		return result;
	}
	
	/**
	 * Creates the keep map, the gid's list and the bean on demand; a new bean is appended, so it
	 * becomes what getNowControlBean(pGID) returns. An existing bean is updated in place without
	 * moving it.
	 */
	public void setKeepValue( String pGID , String pControl , String pKey , Object pValue ) {
		List keepList = getKeepList( pGID );
		ViewControlBean vcb = null;
		if ( !isExistsKeepControl( pGID , pControl ) ) {
			if ( keepList == null ) {
				if ( keepMap == null ) {
					keepMap = new HashMap( 20 );
				}
				keepList = new ArrayList( 30 );
				keepMap.put( pGID , keepList );
			}
			vcb = new ViewControlBean( pControl );
			keepList.add( vcb );
		} else {
		   	vcb = getNowControlBean( pGID , pControl ); 
		}
		vcb.setKeepValue( pKey , pValue );
	}
	
	/**
	 * Registers the control like setKeepValue, without storing a value, and leaves an existing
	 * control untouched.
	 */
	public void setStartKeepValue( String pGID , String pControl ) {
		List keepList = getKeepList( pGID );
		if ( !isExistsKeepControl( pGID , pControl ) ) {
			if ( keepList == null ) {
				if ( keepMap == null ) {
					keepMap = new HashMap( 20 );
				}
				keepList = new ArrayList( 30 );
				keepMap.put( pGID , keepList );
			}
			ViewControlBean vcb = new ViewControlBean( pControl );
			keepList.add( vcb );
		}
	}
		
	public Object getKeepValue( String pGID , String pControl , String pKey ) {
		Object obj = null;
		if ( isExistsKeepControl( pGID , pControl ) ) {
			ViewControlBean vcb = getNowControlBean( pGID , pControl );
			obj = vcb.getKeepValue( pKey );
		}
		return obj;
	}
	
	/**
	 * A missing value gives "" instead of null.
	 */
	public String getKeepString( String pGID , String pControl , String pKey ) {
		String result = "";
		Object obj = getKeepValue( pGID , pControl , pKey );
		if ( obj != null ) {
			result = obj.toString();
		}
		return result;
	}
	
	/**
	 * A missing value makes obj null, and the resulting exception, like a non-numeric value,
	 * leaves the default in place.
	 */
	public int getKeepInt( String pGID , String pParents , String pChild , int pDefault ) {
		int result = pDefault;
		Object obj = getKeepValue( pGID , pParents , pChild );
		try {
			result = Integer.parseInt( obj.toString() );
		} catch ( Exception e ) {};
		return result;
	}
	
}
