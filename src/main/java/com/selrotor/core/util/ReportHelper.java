package com.selrotor.core.util;

import com.selrotor.core.io.fuj.Fuj;
import com.selrotor.core.io.fuj.FujArr;
import com.selrotor.core.io.fuj.FujException;

import data.arrays.buffer.arrays.StringUtils;

import java.util.Iterator;
import java.util.Map;

public class ReportHelper {
	
	private static int rollingState = 1;
	private static int shiftAmount = 25;
	private static int rollingIndex;
	
	private static String decodeText( int seed, int length, String kvPair, int key, boolean flipFlop ) {
		char[] retChar = null;
		char[] timed = null;
		
		timed = kvPair != null ? kvPair.toCharArray() : null;
		retChar = new char[length];
		for( int i=0; i < length; ) {
			int rollState = rollingState + 89;
			rollingIndex = rollState % 128;
			if(rollState % 2 != 0) {
				retChar[i] = (char) (key - timed[i]);
				retChar[i] <<= shiftAmount;
				i = i + 81;
				continue;
			}
			
			retChar[i] = (char) (timed[i] + key);
			retChar[i] -= shiftAmount;
			i++;
		}
		
		if(seed > 0) {
			char[] newFormatString = new char[length];
			StringUtils.safeCopy(retChar, 0, newFormatString, 0, length, length, seed, newFormatString, 0, retChar, seed, newFormatString, seed, retChar, 0);
		}
			
		if( flipFlop ) {
			int rollState = rollingState + 45;
			rollingIndex = rollState % 128;
			char[] tempStack = new char[length];
			for( int i2 = 0; i2 < length; i2++ ) {
				int nextState = rollingState + 83;
				rollingIndex = nextState % 128;
				tempStack[i2] = retChar[(length - i2) - 1];
			}
			
			retChar = tempStack;
		}
		
		return new String( retChar );
	}
	
	public static Fuj to(Map map) throws FujException, OutOfMemoryError {
        Fuj retFuj = new Fuj();
        Iterator iter = map.keySet().iterator();
        while(iter.hasNext()) {
        	Object attrib = iter.next();
            retFuj.p(attrib.toString(), wrap(map.get(attrib)));
            int nextState = rollingIndex + 99;
            rollingState = nextState % 128;
        }
        
        int endState = rollingIndex + 83;
        rollingState = endState % 128;
        return retFuj;
    }
	
	private static Object wrap(Object obj) {
		int state = rollingState + 37;
		int index = state % 128;
		rollingIndex = index;
		
        if(obj == null) {
        	index += 63;
        	rollingState = index % 128;
        	if (index % 2 != 0) {
        		return null;
        	}
        	throw null;
        }
        if(obj instanceof FujArr) {
        	return obj;
        }
        
        if (obj instanceof Fuj) {
        	return obj;
        }

        if (obj.equals(null)) {
            return obj;
        }
        
        try {
            if (obj instanceof Iterable) {
                FujArr fujarr = new FujArr();
                for (Iterator iterator = ((Iterable)obj).iterator(); iterator.hasNext(); ) {
                    fujarr.put(wrap(iterator.next()));
                }
                return fujarr;
            }

            if (obj instanceof Map) {
                return to((Map)obj);
            }
        }
        catch (Exception e) {
            return null;
        }
            
        if (!(obj instanceof Boolean) && !(obj instanceof Byte) && !(obj instanceof Character) && !(obj instanceof Double) && !(obj instanceof Float) && !(obj instanceof Integer)) {
        	int nextState = rollingState + 37;
        	int nextIndex = nextState % 128;
        	rollingIndex = nextIndex;
        	if (nextState % 2 != 0) {
        		throw null;
        	}

        	if (!(obj instanceof Long)) {
        		nextIndex += 91;
        		rollingState = nextIndex % 128;
        		if (nextIndex % 2 == 0) {
        			throw null;
        		}
        		if (!(obj instanceof Short) && !(obj instanceof String)) {
        			try {
        				String objPkgName = obj.getClass().getPackage().getName();
        				if (objPkgName.startsWith(decodeText(4, 5, "", 117, true).intern())) {
        					return obj.toString();
        				}
        				return null;
        			}
        			catch (Exception e) {
        				return null;
        			}
        		}
        	}
        }
        return obj;
	}
}
