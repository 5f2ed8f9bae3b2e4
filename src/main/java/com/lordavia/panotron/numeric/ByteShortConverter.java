/*
 * Static helpers convert between 16-bit shorts and byte pairs in either byte order, chosen on each
 * call by the bigendian flag. The array methods lay out each sample the same way the single-value
 * methods do. averageShortPairToBytes decodes two pairs, averages the two values and encodes the
 * result again.
 */
package com.lordavia.panotron.numeric;

public class ByteShortConverter {

    /**
     * Converting 2 bytes to a short
     * 
     * @param byte1
     *            first byte (most significant byte if big endian)
     * @param byte2
     *            second byte (least significant byte if big endian)
     * @param bigendian
     *            true for big endian, false for little endian
     * @return short
     */
    public static short bytesToShort(byte byte1, byte byte2, boolean bigendian) {
        // Each byte is masked with 0xFF before OR-ing so that a negative byte does not sign-extend
        // over the high bits; big-endian 0x12, 0x34 gives 0x1234, and the same bytes little-endian
        // give 0x3412.
        short dst = 0;
        if (bigendian) {
            dst |= (byte1 & 0xFF);
            dst <<= 8;
            dst |= (byte2 & 0xFF);
        } else {
            dst |= (byte2 & 0xFF);
            dst <<= 8;
            dst |= (byte1 & 0xFF);
        }
        return dst;
    }

    public static byte[] shortToBytes(short value, boolean bigendian) {
    	byte[] bytes = new byte[2];
    	if (bigendian){
    		// >> binds before &, so the high byte is (value >> 8) & 0xFF; 0x1234 big-endian
    		// becomes {0x12, 0x34}.
    		bytes[1] = (byte)(value & 0xFF);
    		bytes[0] = (byte)(value >> 8 & 0xFF);
    	}else{
    		bytes[0] = (byte)(value & 0xFF);
    		bytes[1] = (byte)(value >> 8 & 0xFF);
    	}
    	return bytes;
    }
    
    public static byte[] shortArrayToBytes(short[] value, boolean bigendian){
    	return shortArrayToBytes(value, value.length, bigendian);
    }
    
	public static byte[] shortArrayToBytes(short[] value, int length, boolean bigendian){
		byte[] bytes = null;
		// A length past the end of the array is clamped to value.length, and the output then holds
		// length * 2 bytes.
		if(value.length < length){
			length = value.length;
		}
		bytes = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			short sample = value[i];
			if (bigendian){
	    		bytes[i * 2 + 1] = (byte)(sample & 0xFF);
	    		bytes[i * 2] = (byte)(sample >> 8 & 0xFF);
	    	}else{
	    		bytes[i * 2] = (byte)(sample & 0xFF);
	    		bytes[i * 2 + 1] = (byte)(sample >> 8 & 0xFF);
	    	}
		}
		return bytes;
	}

    public static Short[] bytesToShortArray(byte[] bytes, boolean bigendian) {
        Short[] dst = null;
        // Null input gives null, and an odd trailing byte is dropped by the integer division.
        if (bytes != null) {
            dst = new Short[bytes.length / 2];
            for (int i = 0; i < dst.length; i++)
                dst[i] = bytesToShort(bytes[i * 2 + 0], bytes[i * 2 + 1], bigendian);

        }
        return dst;
    }
    
    /**
     * 返回两个short的平均数(转成byte)
     */
    public static byte[] averageShortPairToBytes(byte byte11, byte byte10, byte byte21, byte byte20, boolean bigendian){
    	short short1 = bytesToShort(byte11, byte10, bigendian);
    	short short2 = bytesToShort(byte21, byte20, bigendian);
    	// Halving each value before adding keeps the sum inside short range; integer division
    	// truncates, so 3 and 3 average to 1 + 1 = 2.
    	short averageShort = (short) ((short1/2) + (short2/2));
    	return shortToBytes(averageShort, bigendian);
    	
    }
    
}
