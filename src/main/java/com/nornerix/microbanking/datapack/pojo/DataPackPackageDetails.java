package com.nornerix.microbanking.datapack.pojo;

import java.util.HashMap;
import java.util.List;

/**
 * An operator's packs, with the hash values that the server wants back with the purchase.
 */
public class DataPackPackageDetails {

    private List<DataPackPackage> packages;
    private HashMap<String, String> hashResponse;

    public List<DataPackPackage> getPackages() {
        return packages;
    }

    public HashMap<String, String> getHashResponse() {
        return hashResponse;
    }
}
