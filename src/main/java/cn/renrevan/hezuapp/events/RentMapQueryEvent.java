/*
 * Wraps a list of QueryResult records, each with a user id, portrait URL, latitude, longitude and
 * article id.
 */
package cn.renrevan.hezuapp.events;

import java.util.List;

public class RentMapQueryEvent {

    private List<QueryResult> queryResultList;

    public RentMapQueryEvent(List<QueryResult> queryResultList) {
        this.queryResultList = queryResultList;
    }

    public List<QueryResult> getQueryResultList() {
        return queryResultList;
    }

    /**
     * Plain holder whose public fields are assigned one at a time by whoever builds it.
     */
    public static class QueryResult {
        public long serverUserId;
        public String portraitThumbDownloadUrl;
        public double lat;
        public double lng;
        public long serverArticleId;

        @Override
        public String toString() {
            // Prints all five fields on one line, e.g. "serverUserId = 5 portraitThumbDownloadUrl
            // = null lat = 0.0 lng = 0.0 serverArticleId = 0" for a fresh instance.
            return "serverUserId = " + serverUserId +
                    " portraitThumbDownloadUrl = " + portraitThumbDownloadUrl +
                    " lat = " + lat +
                    " lng = " + lng +
                    " serverArticleId = " + serverArticleId;
        }
    }
}
