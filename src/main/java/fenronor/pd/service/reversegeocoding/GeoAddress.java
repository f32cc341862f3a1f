/*
 * Serializable value that holds reverse-geocoded address parts and an optional GeoLocation. The
 * full constructor fills every part, while the empty one leaves all of them null. toString joins
 * seven of the parts with TextUtils.join, using a separator produced by decryptString. The static
 * fields are shared by all instances and are rewritten on each call to decryptString or toString.
 */
package fenronor.pd.service.reversegeocoding;

import android.text.TextUtils;

import java.io.Serializable;

public class GeoAddress implements Serializable {


    /**
     * The decoded char is an int mixed with this long and then cast to char, so only the low 16
     * bits of this value affect the output.
     */
    private static long xorKey = 5129518559552543075L;
    private static int opaqueCounter = 1;
    private static int opaqueSeed;

    public GeoAddress() {

    }

    public GeoAddress(String street, String city, String region,  String postalCode,
                      String countryName, String subLocality, String locality, String premises, String featureName , String thoroughfare, String subThoroughfare, String adminArea, String subAdminArea, String countryCode, GeoLocation location) {
        this.street = street;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
        this.countryName = countryName;
        this.subLocality = subLocality;
        this.locality = locality;
        this.premises = premises;
        this.featureName = featureName;

        this.thoroughfare = thoroughfare;
        this.subThoroughfare = subThoroughfare;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.countryCode = countryCode;

        this.location = location;

    }

    // Decodes an obfuscated string: the first char is the key, each following char is XOR-ed with index * key and xorKey
    private static String decryptString(String enc) {

        Object source = enc;

        int step = opaqueSeed + 61;
        opaqueCounter = step % 128;
        int parity = step % 2;

        if (enc != null) {
            int nextStep = opaqueSeed + 67;
            opaqueCounter = nextStep % 128;
            int nextParity = nextStep % 2;
            source = enc.toCharArray();
        }

        char[] combdeinter = (char[]) source;

        char n = combdeinter[0];

        char[] deinterlievedChars = new char[combdeinter.length - 1];

        for (int i = 1; i < combdeinter.length; i++) {

            deinterlievedChars[i - 1] = (char) (combdeinter[i] ^ i * n ^ xorKey);

            int loopStep = opaqueCounter + 51;
            opaqueSeed = loopStep % 128;
            int loopParity = loopStep % 2;
        }


        return new String(deinterlievedChars);
    }

    /**
     * Only street, city, region, postalCode, countryName, subLocality and locality appear in
     * toString; premises, featureName, thoroughfare, subThoroughfare, adminArea, subAdminArea,
     * countryCode and location do not.
     */
    public String street;
    public String city;
    public String region;
    public String postalCode;
    private String subLocality;
    public String locality;
    private String premises;
    public String featureName;
    public String thoroughfare;
    public String subThoroughfare;
    private String adminArea;
    private String subAdminArea;
    private String countryCode;
    private GeoLocation location;
    private String countryName;



    @Override
    public String toString() {
        int step = opaqueCounter + 53;
        opaqueSeed = step % 128;
        int parity = step % 2;

        // The parts are joined in a fixed order, and TextUtils.join appends a null part as the
        // text "null", so missing parts still take a slot.
        String join = TextUtils.join(decryptString("").intern(), new String[]{street, city, region, postalCode, countryName, subLocality, locality});

        int nextStep = opaqueSeed + 23;
        opaqueCounter = nextStep % 128;
        int nextParity = nextStep % 2;


        return join;
    }
}
