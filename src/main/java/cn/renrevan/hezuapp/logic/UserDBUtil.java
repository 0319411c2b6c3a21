/*
 * greenDAO access to the User table: insert returning the new row id, update by entity, and
 * single-row lookups by local id, account or server user id. Each lookup uses unique(). It returns
 * null when nothing matches and throws when more than one row matches.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.HezuDBHelper;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.database.UserDao;

import de.greenrobot.dao.query.Query;

public class UserDBUtil {
	private UserDBUtil(){
		
	}

	public static long addUser(User user) {
		return HezuDBHelper.getInstance().getUserDao().insert(user);
	}

	public static void updateUser(User user) {
		HezuDBHelper.getInstance().getUserDao().update(user);
	}

	public static User queryUserById(long id) {
		Query<User> query = HezuDBHelper.getInstance().getUserDao().queryBuilder().where(UserDao.Properties.Id.eq(id)).build();
		return query.unique();
	}

	public static User queryUserByAccount(String account) {
		Query<User> query = HezuDBHelper.getInstance().getUserDao().queryBuilder().where(UserDao.Properties.Account.eq(account)).build();
		return query.unique();
	}

	/**
	 * server_user_id is the server's id for the user, distinct from the local row id used by
	 * queryUserById.
	 */
	public static User queryUserByServerUserId(long server_user_id) {
		Query<User> query = HezuDBHelper.getInstance().getUserDao().queryBuilder().where(UserDao.Properties.Server_user_id.eq(server_user_id)).build();
		return query.unique();
	}
}
