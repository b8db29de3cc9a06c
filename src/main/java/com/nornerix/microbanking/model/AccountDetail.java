/*
 * Declares a greenDAO entity for one stored account, with a plain getter and setter for each
 * column. The accountMode property is kept in a String column through AccountModeConverter, which
 * greenDAO uses in both directions as it reads and writes rows.
 */
package com.nornerix.microbanking.model;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

@Entity
public class AccountDetail {

    @Id
    private Long id;
    private String accountNumber;
    @Convert(converter = AccountModeConverter.class, columnType = String.class)
    private AccountMode accountMode;
    private String bank;
    private String branch;
    private String mainCode;

    public Long getId() {
        return id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public AccountMode getAccountMode() {
        return accountMode;
    }

    public String getBank() {
        return bank;
    }

    public String getBranch() {
        return branch;
    }

    public String getMainCode() {
        return mainCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountMode(AccountMode accountMode) {
        this.accountMode = accountMode;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setMainCode(String mainCode) {
        this.mainCode = mainCode;
    }

    public static class AccountModeConverter implements PropertyConverter<AccountMode, String> {
        @Override
        public AccountMode convertToEntityProperty(String databaseValue) {
            // Rows hold the constant's name, so renaming an AccountMode constant makes valueOf
            // throw IllegalArgumentException for rows saved under the old name. A null column
            // reads as a null mode.
            return databaseValue == null ? null : AccountMode.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(AccountMode entityProperty) {
            // Uses name() rather than toString(), so an override of toString does not change what
            // is stored.
            return entityProperty == null ? null : entityProperty.name();
        }
    }
}
