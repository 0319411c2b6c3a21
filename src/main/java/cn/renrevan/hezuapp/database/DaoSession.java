/*
 * Builds one greenDAO session over an open SQLite database, wiring up the DAOs for users, schools,
 * jobs, posts, post images, cities, comments and strategies. The constructor copies each shared
 * DaoConfig, gives the copy an identity scope of the requested type, builds the DAO on it with
 * this session, then registers it by entity class so the base session's generic methods can find
 * it. Because each DAO gets its own cloned config, its identity cache belongs to this session
 * alone, and clear() empties all of them at once.
 */
package cn.renrevan.hezuapp.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; their identity scopes are what clear() empties.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig schoolDaoConfig;
    private final DaoConfig jobDaoConfig;
    private final DaoConfig postDaoConfig;
    private final DaoConfig postImageDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig strategyDaoConfig;

    private final UserDao userDao;
    private final SchoolDao schoolDao;
    private final JobDao jobDao;
    private final PostDao postDao;
    private final PostImageDao postImageDao;
    private final CityDao cityDao;
    private final CommentDao commentDao;
    private final StrategyDao strategyDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the eight DAO classes, or get returns null and
        // clone fails with a NullPointerException. Cloning keeps the identity scope out of the
        // shared config, so other sessions do not see this session's cached entities.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        schoolDaoConfig = daoConfigMap.get(SchoolDao.class).clone();
        schoolDaoConfig.initIdentityScope(type);

        jobDaoConfig = daoConfigMap.get(JobDao.class).clone();
        jobDaoConfig.initIdentityScope(type);

        postDaoConfig = daoConfigMap.get(PostDao.class).clone();
        postDaoConfig.initIdentityScope(type);

        postImageDaoConfig = daoConfigMap.get(PostImageDao.class).clone();
        postImageDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        strategyDaoConfig = daoConfigMap.get(StrategyDao.class).clone();
        strategyDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, since each DAO takes its config at
        // construction.
        userDao = new UserDao(userDaoConfig, this);
        schoolDao = new SchoolDao(schoolDaoConfig, this);
        jobDao = new JobDao(jobDaoConfig, this);
        postDao = new PostDao(postDaoConfig, this);
        postImageDao = new PostImageDao(postImageDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        strategyDao = new StrategyDao(strategyDaoConfig, this);

        // Registering maps each entity class to its DAO, letting session calls that take only an
        // entity pick the right table.
        registerDao(User.class, userDao);
        registerDao(School.class, schoolDao);
        registerDao(Job.class, jobDao);
        registerDao(Post.class, postDao);
        registerDao(PostImage.class, postImageDao);
        registerDao(City.class, cityDao);
        registerDao(Comment.class, commentDao);
        registerDao(Strategy.class, strategyDao);
    }
    
    /**
     * Drops cached entity instances from every scope, so later loads build fresh objects from
     * database rows; stored data is untouched.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        schoolDaoConfig.getIdentityScope().clear();
        jobDaoConfig.getIdentityScope().clear();
        postDaoConfig.getIdentityScope().clear();
        postImageDaoConfig.getIdentityScope().clear();
        cityDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        strategyDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SchoolDao getSchoolDao() {
        return schoolDao;
    }

    public JobDao getJobDao() {
        return jobDao;
    }

    public PostDao getPostDao() {
        return postDao;
    }

    public PostImageDao getPostImageDao() {
        return postImageDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public StrategyDao getStrategyDao() {
        return strategyDao;
    }

}
