package com.nornerix.microbanking.utilities;

/**
 * Mobile numbers of Nepal's operators (10 digits, no country code). The prefixes match the
 * services' labelPrefix: Ncell 980-982; NTC prepaid 984, 986, 974 and postpaid 985, 975.
 */
public class Patterns {

    public static final String MOBILE = "^9[678]\\d{8}$";
    public static final String NCELL = "^98[0-2]\\d{7}$";
    public static final String ntcprepaid = "^(984|986|974)\\d{7}$";
    public static final String ntcpostpaid = "^(985|975)\\d{7}$";
}
