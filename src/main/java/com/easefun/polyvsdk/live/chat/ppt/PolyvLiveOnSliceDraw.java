/*
 * Represents a mark drawn on a PPT page, such as a pen stroke, shape, eraser or text, and parses
 * it from a JSON string. jsonToObject reads EVENT and roomId from the top level, then reads the
 * nested data object's attributes and walks its points array into a list of Point values, packing
 * everything into Data. Unlike the other slice events, data here is not final, so it can be
 * replaced after construction. The type string chooses the kind of mark and thus which of color,
 * content, font and points apply.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PPT画笔事件
 */
public class PolyvLiveOnSliceDraw extends PolyvLiveOnSliceParent {
    /**
     * Event name this class stands for; jsonToObject does not check the parsed EVENT against it.
     */
    public static final String THE_EVENT = "onSliceDraw";

    /**
     * 附加信息，具体信息以type为准
     */
    public Data data;
    /**
     * 房间号
     */
    public final String roomId;

    /**
     * EVENT is the field inherited from PolyvLiveOnSliceParent; data is assigned here but, being
     * non-final, may be reassigned later.
     */
    public PolyvLiveOnSliceDraw(String EVENT, Data data, String roomId) {
        this.EVENT = EVENT;
        this.data = data;
        this.roomId = roomId;
    }

    @SuppressWarnings("WeakerAccess")
    public static class Data implements Serializable {

        /**
         * 主键id
         */
        public final int ID;
        /**
         * 自增长id
         */
        public final long autoId;
        /**
         * 客户端高度
         */
        public final int clientHeight;
        /**
         * 客户端宽度
         */
        public final int clientWidth;
        /**
         * 颜色
         */
        public final String color;
        /**
         * 文本的内容
         */
        public final String content;
        /**
         * 文本的字体和大小
         */
        public final String font;
        /**
         * 当前显示的ppt的页码
         */
        public final int pageId;
        /**
         * 当前点坐标
         */
        public final List<Point> points;
        /**
         * 点的个数
         */
        public final int pointscount;
        /**
         * 尺寸
         */
        public final int size;
        /**
         * 服务器使用的时间戳
         */
        public final long timeStamp;
        /**
         * 画笔类型(draw_pen: 画笔; draw_triangle: 三角形; draw_rectangle: 矩形; draw_circles: 圆; draw_line: 直线; draw_delete: 橡皮擦; draw_text: 文本)
         */
        public final String type;

        /**
         * The points list is stored as the same reference that was passed in, so whoever built it
         * still shares that list instance.
         */
        public Data(int ID, long autoId, int clientHeight, int clientWidth, String color, String content, String font, int pageId, List<Point> points, int pointscount, int size, long timeStamp, String type) {
            this.ID = ID;
            this.autoId = autoId;
            this.clientHeight = clientHeight;
            this.clientWidth = clientWidth;
            this.color = color;
            this.content = content;
            this.font = font;
            this.pageId = pageId;
            this.points = points;
            this.pointscount = pointscount;
            this.size = size;
            this.timeStamp = timeStamp;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "ID=" + ID +
                    ", autoId=" + autoId +
                    ", clientHeight=" + clientHeight +
                    ", clientWidth=" + clientWidth +
                    ", color='" + color + '\'' +
                    ", content='" + content + '\'' +
                    ", font='" + font + '\'' +
                    ", pageId=" + pageId +
                    ", points=" + points +
                    ", pointscount=" + pointscount +
                    ", size=" + size +
                    ", timeStamp=" + timeStamp +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * Holds one coordinate pair of a mark; values are ints, so a fractional coordinate in the JSON
     * is cut to an int by optInt.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Point implements Serializable {

        public final int x;

        public final int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Point{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }

    /**
     * 解析json
     *
     * @param json
     */
    public static PolyvLiveOnSliceDraw jsonToObject(String json) throws Exception {
        // Throws when json is not a valid JSON object, hence the declared throws Exception.
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        String roomId = jsonObject.optString("roomId");

        JSONObject jsonData = jsonObject.optJSONObject("data");

        // Numeric attributes fall back to 0 when absent or not numeric, so a text mark without
        // clientWidth reads width 0.
        int ID = jsonData.optInt("ID");
        long autoId = jsonData.optLong("autoId");
        int clientHeight = jsonData.optInt("clientHeight");
        int clientWidth = jsonData.optInt("clientWidth");
        String color = jsonData.optString("color");
        String content = jsonData.optString("content");
        String font = jsonData.optString("font");
        int pageId = jsonData.optInt("pageId");
        // The list starts empty, so a message without a points array yields an empty list rather
        // than null.
        List<Point> points = new ArrayList<>();
        JSONArray pointsArray = jsonData.optJSONArray("points");
        // The null check in the loop condition skips the loop when points is absent or not an
        // array; for example points [{x:10,y:20},{x:15,y:25}] gives two Point entries in that
        // order.
        for (int i = 0; pointsArray != null && i < pointsArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole parse; x
            // and y default to 0 when missing.
            JSONObject point = pointsArray.getJSONObject(i);
            int x = point.optInt("x");
            int y = point.optInt("y");
            points.add(new Point(x, y));
        }
        // pointscount is stored as sent and is not compared with points.size(), so the two values
        // can differ.
        int pointscount = jsonData.optInt("pointscount");
        int size = jsonData.optInt("size");
        long timeStamp = jsonData.optLong("timeStamp");
        String type = jsonData.optString("type");

        Data data = new Data(ID, autoId, clientHeight, clientWidth, color, content, font, pageId, points, pointscount, size, timeStamp, type);
        return new PolyvLiveOnSliceDraw(EVENT, data, roomId);
    }

    /**
     * Nested data and its points are printed through their own toString methods.
     */
    @Override
    public String toString() {
        return "PolyvLiveOnSliceDraw{" +
                "EVENT='" + EVENT + '\'' +
                ", data=" + data +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
