/*
 * Left-pads by repeating addStr once per missing character, e.g. ("7", 3, "0") gives "007" but
 * ("7", 3, "ab") gives "abab7"; input already long enough comes back unchanged.
 */
package bd.quantum.quantapedia.libs;

public class QuantumCommon {
    public static String getFullString(String inStr, int length, String addStr){
        int addStrLength = length - inStr.length();
        if (addStrLength < 1){
            return inStr;
        }

        String filler = "";
        for (int i =0; i< addStrLength; i++){
            filler += addStr;
        }

        return filler + inStr;
    }
}
