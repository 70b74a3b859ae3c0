/*
 * Collects helpers shared by the app's screens. getUrl builds the base request address that
 * callers extend with more query pairs. encription and decription reorder a string's character
 * codes and undo that reordering, and getMD5Hash interleaves digits before hashing them with MD5.
 * The get*Info and getData methods copy the rows of a scrollable ResultSet into String arrays
 * sized by a row count the caller passes in. getServiceType and getService read comma-separated
 * rows whose third field is a service id.
 */
package com.dravenix.app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BCL
{
    /**
     * Together with key below, appended unchanged as the secret and key query values of every
     * address getUrl returns.
     */
    private String secret = "YOUR_API_SECRET";
    private String key = "YOUR_API_KEY";

    public String getUrl(String url)
    {
        String apiPath = "api/apps.php?";
        String uniqueUrl = "";
        uniqueUrl = uniqueUrl.concat("http://");
        uniqueUrl = uniqueUrl.concat(url);
        uniqueUrl = uniqueUrl.concat("/");
        uniqueUrl = uniqueUrl.concat(apiPath);
        uniqueUrl = uniqueUrl.concat("secret=").concat(secret);
        uniqueUrl = uniqueUrl.concat("&key=").concat(key);
        return uniqueUrl;
    }

    /**
     * Returns the fifth field of each row in the first consecutive run of rows whose trimmed third
     * field equals id. Rows "x,y,7,z,A", "x,y,7,z,B", "x,y,8,z,C" and "x,y,7,z,D" with id "7" give
     * [A, B], because collection stops at the first non-matching row. No match yields an empty
     * array, a row with fewer than three fields throws ArrayIndexOutOfBoundsException, and the
     * fifth field is returned untrimmed.
     */
    public String[] getServiceType(String[] text,String id)
    {
        // List for type
        List<String> type = new ArrayList<String>();
        String detailsType = id;
        int stRow = 0;

        // Gets Row details.
        while (stRow < text.length && detailsType.compareTo(text[stRow].split(",")[2].trim()) != 0){stRow++;}

        // Gets all type code for selected service
        while (stRow < text.length)
        {
            String temp []  = text[stRow].split(",");
            if(detailsType.compareTo(temp[2].trim()) == 0)
            {
                type.add(temp[4]);
                detailsType = temp[2].trim();
                stRow++;
            }
            else
                break;
        }
        return type.toArray(new String[type.size()]);
    }

    /**
     * Turns each char into its decimal code followed by '|', then moves the first pre characters
     * of that code string to the end and the last post characters just before them. For "AB" with
     * pre 2 and post 2 the codes are "65|66|", giving head "65", tail "6|", middle "|6" and result
     * "|66|65". pre and post count characters of the code string, and if their sum exceeds its
     * length substring throws StringIndexOutOfBoundsException.
     */
    public String encription(String str, int pre, int post)
    {
        char[] c = str.toCharArray();
        String temp = "";
        for (int i = 0; i < c.length; i++)
        {
            temp = "".concat(temp).concat(String.valueOf((int)c[i])).concat("|");
        }
        String pre_md5 = temp.substring(0,pre); // Pre string
        String post_md5 = temp.substring(temp.length()-post,temp.length()); // Post string
        String data = temp.substring(pre,temp.length()-post); // Result string
        return "".concat(data).concat(post_md5).concat(pre_md5);
    }

    /**
     * Reverses encription for the same pre and post. The last pre characters are the original
     * head, the post characters before them are the tail, and the rest is the middle. Head +
     * middle + tail is split on '|' and each number is turned back into a char, so "|66|65" with 2
     * and 2 rebuilds "65|66|" and returns "AB". A piece that is not a decimal number throws
     * NumberFormatException.
     */
    public String decription(String str, int pre, int post)
    {
        String pre_md5 = str.substring(str.length() - pre, str.length());
        String post_md5 = str.substring(str.length() - (pre + post), str.length() - pre);
        String data = str.substring(0, str.length() - (pre + post));
        String strData = "";
        String temp = "";

        temp = "".concat(pre_md5).concat(data).concat(post_md5);

        // split drops the empty piece after the final '|', so only the numbers reach parseInt.
        String[] big_md5 = temp.split("\\|");
        for (int i = 0; i < big_md5.length; i++)
        {
            strData = "".concat(strData).concat(String.valueOf((char) Integer.parseInt(big_md5[i])));
        }
        return strData;
    }

    /**
     * Writes each char as its decimal code with no separator, then places the digits at odd
     * zero-based positions ahead of those at even positions and returns the MD5 hex of the result.
     * For "AB" the digits are "6566": even positions give "66" and odd positions give "56", so the
     * text hashed is "5666". When the digit count is odd, the last digit goes only into the even
     * part.
     */
    public String getMD5Hash(String from)
    {
        char[] data = from.toCharArray();
        String temp = "";
        for (int i = 0; i < data.length; i++)
        {
            temp = "".concat(temp).concat(String.valueOf((int)data[i]));
        }
        data = temp.toCharArray();
        String pre_md5 = "";
        String post_md5 = "";
        for (int i = 0; i < data.length; i++)
        {
            pre_md5 = "".concat(pre_md5).concat(String.valueOf(data[i])).concat("");
            if (i + 1 < data.length)
                post_md5 = "".concat(post_md5).concat(String.valueOf(data[i+1])).concat("");
            // Together with the loop's own increment this moves i forward by two, so each pass
            // takes one even and one odd position.
            i++;
        }
        String md5_data = "".concat(post_md5).concat(pre_md5);
        return MD5(md5_data);
    }

    /**
     * Hashes the bytes of text in the platform's default charset and returns 32 lowercase hex
     * digits, or null if the runtime has no MD5 digest.
     */
    public String MD5(String text)
    {
        try
        {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(text.getBytes());
            byte s[]  = m.digest();

            StringBuffer hexStr = new StringBuffer();
            for (int i = 0; i < s.length; i++)
            {
                // & binds tighter than |, so the value is (byte & 0xFF) | 0x100, which always has
                // three hex digits. Dropping the leading 1 leaves a zero-padded pair: byte 0x0A
                // gives "10a" and then "0a".
                hexStr.append(Integer.toHexString(0xFF & s[i] | 0x100).substring(1,3));
            }
            return hexStr.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }

    /**
     * Returns the trimmed "data" column of each row in order. The cursor is rewound first, so the
     * set must be scrollable, and any exception, whether an SQLException or an overflow past
     * rowCount, is printed and the partly filled array returned. Fewer rows than rowCount leave
     * trailing nulls.
     */
    public String[] getData(ResultSet data,int rowCount)
    {
        String[] nTemp = new String[rowCount];
        try
        {

            data.beforeFirst();
            int cont = 0;
            while (data.next())
            {
                nTemp[cont] = data.getString("data").trim();
                cont++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nTemp;
    }

    /**
     * Returns the trimmed third field of each "data" row, with runs of consecutive equal values
     * collapsed to one entry, so ids a, a, b, a give [a, b, a]. The first pass counts entries so
     * the second can size the array exactly, and both passes must keep the same comparison or the
     * count and the fill disagree. Exceptions are swallowed, and a failure before the second pass
     * returns the initial six-element array of nulls.
     */
    public String[] getService(ResultSet data)
    {
        String[] nTemp = new String[6];
        try
        {

            String prevData = "";
            String lprevData = "";
            String type = "";
            int rowCount = 0;
            int cont = 0;
            data.beforeFirst(); // moves to the Top row
            // Counts the distinct services
            while (data.next())
            {
                type = data.getString("data").trim(); // Gets data from column
                String [] nThisData = type.split(",");

                // Comparison starts against an empty string, so the first row counts as a new
                // entry unless its third field is empty.
                if (!lprevData.equals(nThisData[2].trim()))
                {
                    rowCount++;
                }
                lprevData = nThisData[2].trim();
            }

            // Gets all the data from Database
            data.beforeFirst(); // moves to the Top row
            nTemp = new String[rowCount];
            while (data.next())
            {
                type = data.getString("data").trim(); // Gets data from column
                String [] nThisData = type.split(",");

                if (!prevData.equals(nThisData[2].trim()))
                {
                    nTemp[cont] = nThisData[2].trim();
                    cont++;
                }
                prevData = nThisData[2].trim();
            }
        }
        catch (Exception e){}
        return nTemp;
    }

    /**
     * Copies the trimmed service, amount and cost columns of each row into a rowCount-by-3 table.
     * Exceptions are swallowed: a null column or more rows than rowCount ends the copy early, and
     * the rows filled so far are returned.
     */
    public String[][] getUseInfo(ResultSet data,int rowCount)
    {
        String[][] temp = new String[rowCount][3];
        try
        {

            data.beforeFirst(); // moves to the Top row
            int cont = 0;
            while (data.next())
            {
                temp[cont][0] = data.getString("service").trim();
                temp[cont][1] = data.getString("amount").trim();
                temp[cont][2] = data.getString("cost").trim();
                cont++;
            }
        }
        catch (Exception e){}
        return temp;
    }
    /**
     * Builds a rowCount-by-3 table of the trimmed pmt_balance, user_name and level of each row,
     * stopping early in the same way as getUseInfo.
     */
    public String[][] getRcgInfo(ResultSet data,int rowCount)
    {
        String[][] temp = new String[rowCount][3];
        try
        {

            data.beforeFirst(); // moves to the Top row
            int cont = 0;
            while (data.next())
            {
                temp[cont][0] = data.getString("pmt_balance").trim();
                temp[cont][1] = data.getString("user_name").trim();
                temp[cont][2] = data.getString("level").trim();
                cont++;
            }
        }
        catch (Exception e){}
        return temp;
    }
    /**
     * Reads the same three columns in the same order as getRcgInfo and fills the table in the same
     * way.
     */
    public String[][] getPmtInfo(ResultSet data,int rowCount)
    {
        String[][] temp = new String[rowCount][3];
        try
        {

            data.beforeFirst(); // moves to the Top row
            int cont = 0;
            while (data.next())
            {
                temp[cont][0] = data.getString("pmt_balance").trim();
                temp[cont][1] = data.getString("user_name").trim();
                temp[cont][2] = data.getString("level").trim();
                cont++;
            }
        }
        catch (Exception e){}
        return temp;
    }
    /**
     * Fills a rowCount-by-5 table with the trimmed id, product_id, product_name, product_type_id
     * and product_type of each row; a failure ends the copy without any report.
     */
    public String[][] getServiceInfo(ResultSet data,int rowCount)
    {
        String[][] temp = new String[rowCount][5];
        try
        {

            data.beforeFirst(); // moves to the Top row
            int cont = 0;
            while (data.next())
            {
                temp[cont][0] = data.getString("id").trim();
                temp[cont][1] = data.getString("product_id").trim();
                temp[cont][2] = data.getString("product_name").trim();
                temp[cont][3] = data.getString("product_type_id").trim();
                temp[cont][4] = data.getString("product_type").trim();
                cont++;
            }
        }
        catch (Exception e){}
        return temp;
    }
    /**
     * Fills a rowCount-by-19 table in which the order of the reads below fixes each column's index
     * from 0 to 18, so reordering them shifts every position read from a row.
     */
    public String[][] getRateInfo(ResultSet data,int rowCount)
    {
        String[][] temp = new String[rowCount][19];
        try
        {

            data.beforeFirst(); // moves to the Top row
            int cont = 0;
            while (data.next())
            {
                temp[cont][0] = data.getString("id").trim();
                temp[cont][1] = data.getString("id_reseller").trim();
                temp[cont][2] = data.getString("lavel").trim();
                temp[cont][3] = data.getString("rate_id").trim();
                temp[cont][4] = data.getString("commission").trim();
                temp[cont][5] = data.getString("charge").trim();
                temp[cont][6] = data.getString("rate").trim();
                temp[cont][7] = data.getString("inactive").trim();
                temp[cont][8] = data.getString("product_id").trim();
                temp[cont][9] = data.getString("type_id").trim();
                temp[cont][10] = data.getString("rate_name").trim();
                temp[cont][11] = data.getString("admin_inactive").trim();
                temp[cont][12] = data.getString("prefix").trim();
                temp[cont][13] = data.getString("type").trim();
                temp[cont][14] = data.getString("service").trim();
                temp[cont][15] = data.getString("min_length").trim();
                temp[cont][16] = data.getString("max_length").trim();
                temp[cont][17] = data.getString("min_amount").trim();
                temp[cont][18] = data.getString("max_amount").trim();
                cont++;
            }
        }
        catch (Exception e){}
        return temp;
    }

    /**
     * Maps 5, 4 and 3 to "IV", "III" and "II", one numeral below what getParentID gives for the
     * same id; any other value, including 2, gives "I".
     */
    public String getChildID(int id)
    {
        String label = "I";
        if (id == 5)
            label = "IV";
        else if(id == 4)
            label = "III";
        else if(id == 3)
            label = "II";
        return label;
    }

    /**
     * Maps 5 down to 2 to the numerals "V" down to "II"; any other value gives "I".
     */
    public String getParentID(int id)
    {
        String label = "I";
        if (id == 5)
            label = "V";
        else if(id == 4)
            label = "IV";
        else if(id == 3)
            label = "III";
        else if(id == 2)
            label = "II";
        return label;
    }
}
