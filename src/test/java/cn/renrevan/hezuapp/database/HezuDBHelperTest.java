/*
 * Round-trips entities through the static DB util classes backed by HezuDBHelper: users, posts
 * with their images, cities, schools, jobs and comments. Each test first clears the helper's
 * static instance by reflection and calls init with the current application, so the utils run
 * against this test's database. The assertions pin down the ordering each query returns, such as
 * newest first by post time or sorted distinct names. They also pin down which rows each delete
 * removes and which it leaves.
 */
package cn.renrevan.hezuapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renrevan.hezuapp.logic.CityDBUtil;
import cn.renrevan.hezuapp.logic.CommentDBUtil;
import cn.renrevan.hezuapp.logic.JobDBUtil;
import cn.renrevan.hezuapp.logic.PostDBUtil;
import cn.renrevan.hezuapp.logic.SchoolDBUtil;
import cn.renrevan.hezuapp.logic.UserDBUtil;

/** Round trips through HezuDBHelper and the DB utils, on a fresh hezu.db per test. */
@RunWith(RobolectricTestRunner.class)
public class HezuDBHelperTest {

    @Before
    public void openFreshDatabase() throws Exception {
        // The helper is a static singleton; drop the previous test's instance (its database is gone).
        Field ref = HezuDBHelper.class.getDeclaredField("instanceRef");
        ref.setAccessible(true);
        // A null receiver sets the static field, so the init call that follows builds a new
        // instance.
        ref.set(null, null);
        HezuDBHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userIsStoredAndFoundByServerIdAccountAndId() {
        // As LoginJob stores a new login: only a few columns set.
        User user = new User();
        user.setAccount("13800000000");
        user.setToken("t1");
        user.setLast_auth_time(new Date(1000L));
        user.setSex(0);
        user.setServer_user_id(42L);
        // addUser returns the row id, used below to check lookup by id.
        long id = UserDBUtil.addUser(user);

        User found = UserDBUtil.queryUserByServerUserId(42L);
        assertEquals(id, found.getId().longValue());
        assertEquals("t1", found.getToken());
        assertEquals(new Date(1000L), found.getLast_auth_time());
        assertEquals(Integer.valueOf(0), found.getSex());
        // A column never set reads back as null, not zero.
        assertNull(found.getAge());

        found.setName("Li");
        found.setAge(23);
        UserDBUtil.updateUser(found);
        // Detaching drops the cached entity, so the next read comes from the database and proves
        // updateUser wrote the change.
        HezuDBHelper.getInstance().getUserDao().detach(found);
        User reread = UserDBUtil.queryUserByAccount("13800000000");
        assertEquals("Li", reread.getName());
        assertEquals(Integer.valueOf(23), reread.getAge());
        assertEquals(42L, UserDBUtil.queryUserById(id).getServer_user_id().longValue());
        // An unknown server id gives null.
        assertNull(UserDBUtil.queryUserByServerUserId(7L));
    }

    @Test
    public void postsByTypeAndCityKeepTheirImagesAndAreDeletedWithThem() {
        // The first Beijing type-1 post carries two images; the others carry none.
        PostDBUtil.addPost(post(1, "Beijing", 100L, 10L),
                Arrays.asList(new PostImage(null, "t1", "n1", 0), new PostImage(null, "t2", "n2", 0)));
        PostDBUtil.addPost(post(1, "Beijing", 101L, 20L), null);
        PostDBUtil.addPost(post(1, "Shanghai", 102L, 30L), null);
        PostDBUtil.addPost(post(2, "Beijing", 103L, 40L), null);

        List<Post> posts = PostDBUtil.queryPostByTypeAndCityDescPostTime(1, "Beijing");
        assertEquals(2, posts.size());
        // Newest first by post time: post 101 at time 20 comes before post 100 at time 10.
        assertEquals(101L, posts.get(0).getServer_article_id());
        Post withImages = posts.get(1);
        assertEquals("work place", withImages.getWork_place());
        // The images come back attached to their post, in the order they were added.
        assertEquals(2, withImages.getImages().size());
        assertEquals("n1", withImages.getImages().get(0).getNormal_download_url());
        // Shanghai type 1 has one post on page 1, the page post() gives every post.
        assertEquals(1, PostDBUtil.queryPostByTypeAndPageAndCity(1, 1, "Shanghai").size());

        // Removes both Beijing type-1 posts and with them their two images, leaving the image
        // table empty and the Shanghai and type-2 posts, two in all.
        PostDBUtil.deletePostByTypeAndCity(1, "Beijing");
        assertTrue(PostDBUtil.queryPostByTypeAndCity(1, "Beijing").isEmpty());
        assertEquals(0, HezuDBHelper.getInstance().getPostImageDao().count());
        assertEquals(2, PostDBUtil.queryAllPost().size());
    }

    @Test
    public void citiesAreQueriedByGroup() {
        // Beijing is in group 1, Wuhan and Hefei in group 2, and a second Hefei row goes into the
        // location group.
        CityDBUtil.addCityList(Arrays.asList(city("Beijing", 1), city("Wuhan", 2), city("Hefei", 2)));
        CityDBUtil.addCity(city("Hefei", CityDBUtil.CITY_GROUP_LOCATION));

        assertEquals(2, CityDBUtil.queryCityByGroup(CityDBUtil.CITY_GROUP_IMPORTANT).size());
        assertEquals("Hefei", CityDBUtil.queryLocationCity().getName());
        // Names come back sorted and distinct: Hefei appears once though stored twice.
        assertEquals(Arrays.asList("Beijing", "Hefei", "Wuhan"), CityDBUtil.queryAllCityName());

        CityDBUtil.deleteOthersCities();
        // One city is left after the delete.
        assertEquals(1, CityDBUtil.queryAllCity().size());
    }

    @Test
    public void schoolsAndJobsAreListedByCityAndClassify() {
        SchoolDBUtil.addSchoolList(Arrays.asList(new School(null, "Beijing", "PKU"),
                new School(null, "Beijing", "THU"), new School(null, "Wuhan", "WHU")));
        // School cities come back sorted and distinct; Beijing appears once for two schools.
        assertEquals(Arrays.asList("Beijing", "Wuhan"), SchoolDBUtil.queryAllCity());
        assertEquals(Arrays.asList("PKU", "THU"), SchoolDBUtil.querySchoolNameByCity("Beijing"));
        assertEquals(2, SchoolDBUtil.querySchoolByCity("Beijing").size());
        assertEquals(3, SchoolDBUtil.queryAllSchool().size());
        SchoolDBUtil.deleteAllSchool();
        assertTrue(SchoolDBUtil.queryAllSchool().isEmpty());

        JobDBUtil.addJobList(Arrays.asList(new Job(null, "Art", "painter"),
                new Job(null, "IT", "coder"), new Job(null, "IT", "tester")));
        // Classifies come back sorted and distinct, and job names within a classify in order.
        assertEquals(Arrays.asList("Art", "IT"), JobDBUtil.queryAllClassify());
        assertEquals(Arrays.asList("coder", "tester"), JobDBUtil.queryJobNameByClassify("IT"));
        assertEquals(2, JobDBUtil.queryJobByClassify("IT").size());
        assertEquals("coder", JobDBUtil.queryJobByClassify("IT").get(0).getName());
        JobDBUtil.deleteAllJob();
        assertTrue(JobDBUtil.queryAllJob().isEmpty());
    }

    @Test
    public void commentsAreListedByArticleAndPageNewestFirst() {
        // Article 5 gets comments 1 (page 1, time 10), 2 (page 1, time 30) and 3 (page 2, time
        // 20); article 6 gets comment 4.
        CommentDBUtil.addCommentList(Arrays.asList(comment(5L, 1, 1L, 10L), comment(5L, 1, 2L, 30L),
                comment(5L, 2, 3L, 20L), comment(6L, 1, 4L, 40L)));
        // A reply, comment 5 on page 2 at time 50, which fills the reply fields that comment()
        // leaves null.
        CommentDBUtil.addComment(new Comment(null, 5L, 9L, 5L, 2, "Wang", null, "reply",
                new Date(50L), 1L, 9L, "Zhang"));

        List<Comment> all = CommentDBUtil.queryCommentByServerArticleId(5L);
        assertEquals(4, all.size());
        // Newest first: comment 5 at time 50 heads article 5's list, then 2, 3 and 1.
        assertEquals(5L, all.get(0).getServer_comment_id());
        assertEquals("Zhang", all.get(0).getReply_to_user_name());
        // The second row is comment 2, added without reply fields, which read back null.
        assertNull(all.get(1).getReply_to_comment_id());
        List<Comment> page1 = CommentDBUtil.queryCommentByServerArticleIdAndPage(5L, 1);
        // Page 1 holds only comments 2 and 1, newest first.
        assertEquals(2L, page1.get(0).getServer_comment_id());
        assertEquals(1L, page1.get(1).getServer_comment_id());

        // Deletion goes by article, so article 6's comment stays.
        CommentDBUtil.deleteCommentByServerArticleId(5L);
        assertTrue(CommentDBUtil.queryCommentByServerArticleId(5L).isEmpty());
        assertEquals(1, CommentDBUtil.queryCommentByServerArticleId(6L).size());
    }

    private static Post post(int type, String city, long serverArticleId, long postTime) {
        // Every column the tests do not vary gets a fixed value, and page is always 1.
        Post post = new Post();
        post.setType(type);
        post.setPage(1);
        post.setCity(city);
        post.setServer_article_id(serverArticleId);
        post.setServer_user_id(42L);
        post.setWork_place("work place");
        post.setRent_start_date(new Date(0L));
        post.setRent_end_date(new Date(0L));
        post.setDetail("detail");
        post.setPost_place("post place");
        post.setPost_time(new Date(postTime));
        return post;
    }

    private static City city(String name, int group) {
        City city = new City();
        city.setName(name);
        city.setLat(30.5);
        city.setLng(114.3);
        city.setGroup(group);
        return city;
    }

    private static Comment comment(long article, int page, long commentId, long postTime) {
        // The trailing nulls leave empty the reply fields that the reply comment fills.
        return new Comment(null, article, 9L, commentId, page, "Li", "thumb", "text",
                new Date(postTime), null, null, null);
    }
}
