/*
 * greenDAO entity holding one client string under a Long key, stored by SmsTokenDetailsDao.
 */
package com.nornerix.microbanking.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class SmsTokenDetails {

    /**
     * Null until an insert, when the DAO writes the row id in.
     */
    @Id
    private Long id;
    private String client;

    public Long getId() {
        return id;
    }

    public String getClient() {
        return client;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
