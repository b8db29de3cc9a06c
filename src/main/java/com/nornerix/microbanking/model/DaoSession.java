/*
 * Gives each of the three DAOs its own copy of the master's config and binds them to this session.
 * The map must hold a config for every DAO class, as DaoMaster's constructor registers them. A
 * missing entry makes get return null, and the clone then throws.
 */
package com.nornerix.microbanking.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO of each entity for a database, in the form greenDAO's generator gives it.
 */
public class DaoSession extends AbstractDaoSession {

    private final AccountDetailDao accountDetailDao;
    private final SmsTokenDetailsDao smsTokenDetailsDao;
    private final TokenResponseDao tokenResponseDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; initIdentityScope then sets it to the requested type.
        DaoConfig accountDetailDaoConfig = daoConfigMap.get(AccountDetailDao.class).clone();
        accountDetailDaoConfig.initIdentityScope(type);
        DaoConfig smsTokenDetailsDaoConfig = daoConfigMap.get(SmsTokenDetailsDao.class).clone();
        smsTokenDetailsDaoConfig.initIdentityScope(type);
        DaoConfig tokenResponseDaoConfig = daoConfigMap.get(TokenResponseDao.class).clone();
        tokenResponseDaoConfig.initIdentityScope(type);

        accountDetailDao = new AccountDetailDao(accountDetailDaoConfig, this);
        smsTokenDetailsDao = new SmsTokenDetailsDao(smsTokenDetailsDaoConfig, this);
        tokenResponseDao = new TokenResponseDao(tokenResponseDaoConfig, this);

        // Mapping each entity class to its DAO lets the session's generic methods find the right
        // DAO for an object.
        registerDao(AccountDetail.class, accountDetailDao);
        registerDao(SmsTokenDetails.class, smsTokenDetailsDao);
        registerDao(TokenResponse.class, tokenResponseDao);
    }

    public AccountDetailDao getAccountDetailDao() {
        return accountDetailDao;
    }

    public SmsTokenDetailsDao getSmsTokenDetailsDao() {
        return smsTokenDetailsDao;
    }

    public TokenResponseDao getTokenResponseDao() {
        return tokenResponseDao;
    }
}
