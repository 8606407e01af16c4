// Stand-in for the AMap search library, which can't run here: written from how the app calls it.
// Stands in for AMap's search server: searches the small place table stubs/poi.txt, read from the
// working directory (tests and the start run from the project root). One place per line, fields
// split by tabs: city, district, title, address, latitude, longitude; lines starting with # are
// comments. A place matches when the keyword is in its title or address (ignoring case) and, with
// the city limit on, the query's city names its city or district ("深圳", "深圳市" and
// "深圳市南山区" all name 深圳市). The search runs on a background thread and answers on the
// main thread with rCode 1000 for success, or a null result and rCode 1900 when the table
// cannot be read or parsed. An empty keyword finds nothing.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

    private static final File DATA_FILE = new File("stubs/poi.txt");
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_DATA_UNREADABLE = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private boolean cityLimit;

        /** ctgr (a category) is not used by this search. */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword != null ? keyword.trim() : "";
            this.city = city != null ? city.trim() : "";
        }

        /** With the limit on, only places of the query's city are found. */
        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result;
                int code;
                try {
                    result = new PoiResult(search(query));
                    code = CODE_SUCCESS;
                } catch (IOException | RuntimeException e) {
                    result = null;
                    code = CODE_DATA_UNREADABLE;
                }
                final PoiResult answer = result;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(answer, rCode);
                        }
                    }
                });
            }
        }, "PoiSearch");
        thread.setDaemon(true);
        thread.start();
    }

    private static ArrayList<PoiItem> search(Query query) throws IOException {
        ArrayList<PoiItem> found = new ArrayList<>();
        if (query.keyword.isEmpty()) {
            return found;
        }
        String keyword = query.keyword.toLowerCase(Locale.ROOT);
        for (String line : Files.readAllLines(DATA_FILE.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length < 6) {
                continue;
            }
            String city = fields[0].trim();
            String district = fields[1].trim();
            String title = fields[2].trim();
            String address = fields[3].trim();
            if (query.cityLimit && !names(query.city, city) && !names(query.city, district)) {
                continue;
            }
            if (!title.toLowerCase(Locale.ROOT).contains(keyword)
                    && !address.toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            LatLonPoint point = new LatLonPoint(Double.parseDouble(fields[4].trim()), Double.parseDouble(fields[5].trim()));
            found.add(new PoiItem(title, address, district, city, point));
        }
        return found;
    }

    /** Whether the query's city text names this city or district, either one containing the other. */
    private static boolean names(String queryCity, String name) {
        return queryCity.isEmpty() || (!name.isEmpty() && (name.contains(queryCity) || queryCity.contains(name)));
    }
}
