package com.nornerix.microbanking.utilities;

public class Constant {

    /** Result extra of the payment authentication screen: the entered or stored MPIN. */
    public static final String MPIN = "mpin";
    /** Result extra of the payment authentication screen: whether the user was authenticated. */
    public static final String isAuthenticated = "isAuthenticated";

    public static boolean Is_FULLSTATEMENT = false;
    public static int Statement = 0;
    public static String Account_Number;

    /** When set, the client id comes from the stored SMS token instead of CLIENT_ID. */
    public static boolean IS_GOODWILL = false;
    public static String CLIENT_ID = "microbanking";
}
