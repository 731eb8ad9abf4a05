// The places the Baidu stand-ins answer from (not part of the SDK): reverse geocoding gives the
// nearest place, POI search the places of a city whose name or address holds the keyword, and the
// location client falls back to the first place. Coordinates are bd09ll.
package com.baidu.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PlaceTable {

    public static final class Place {
        public final String name, address, province, city, district, town, street;
        public final double lat, lng;

        Place(String name, String address, String province, String city, String district,
              String town, String street, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.province = province;
            this.city = city;
            this.district = district;
            this.town = town;
            this.street = street;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final List<Place> PLACES = Arrays.asList(
            new Place("渡江战役纪念馆", "包河区中山路1号", "安徽省", "合肥市", "包河区", "滨湖世纪社区", "中山路", 31.725312, 117.306828),
            new Place("安徽名人馆", "包河区紫云路与广西路交口", "安徽省", "合肥市", "包河区", "滨湖世纪社区", "紫云路", 31.734236, 117.304512),
            new Place("合肥滨湖国际会展中心", "包河区锦绣大道3888号", "安徽省", "合肥市", "包河区", "方兴社区", "锦绣大道", 31.730871, 117.295633),
            new Place("合肥南站", "包河区龙川路与站前路交口", "安徽省", "合肥市", "包河区", "骆岗街道", "站前路", 31.799452, 117.296341),
            new Place("中国科学技术大学东校区", "包河区金寨路96号", "安徽省", "合肥市", "包河区", "芜湖路街道", "金寨路", 31.839211, 117.271040),
            new Place("天鹅湖万达广场", "蜀山区潜山路与怀宁路交口", "安徽省", "合肥市", "蜀山区", "笔架山街道", "潜山路", 31.813452, 117.231683),
            new Place("三孝口百盛购物中心", "庐阳区长江中路98号", "安徽省", "合肥市", "庐阳区", "三孝口街道", "长江中路", 31.866127, 117.275219),
            new Place("人民广场", "黄浦区人民大道120号", "上海市", "上海市", "黄浦区", "南京东路街道", "人民大道", 31.236504, 121.480325),
            new Place("东方明珠广播电视塔", "浦东新区世纪大道1号", "上海市", "上海市", "浦东新区", "陆家嘴街道", "世纪大道", 31.245414, 121.506725),
            new Place("上海虹桥站", "闵行区申贵路1500号", "上海市", "上海市", "闵行区", "新虹街道", "申贵路", 31.200378, 121.327094),
            new Place("杭州东站", "上城区天城路1号", "浙江省", "杭州市", "上城区", "彭埠街道", "天城路", 30.296015, 120.219038),
            new Place("武林广场", "拱墅区武林广场1号", "浙江省", "杭州市", "拱墅区", "武林街道", "体育场路", 30.277462, 120.169118),
            new Place("西湖断桥", "西湖区北山街", "浙江省", "杭州市", "西湖区", "北山街道", "北山街", 30.263155, 120.157923));

    private PlaceTable() {
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        double lngScale = Math.cos(Math.toRadians(lat));
        for (Place place : PLACES) {
            double dLat = place.lat - lat, dLng = (place.lng - lng) * lngScale;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /** The places of the city ("合肥" finds "合肥市") whose name or address contains the keyword. */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            boolean inCity = city != null && (place.city.contains(city) || city.contains(place.city));
            boolean matches = keyword != null && (place.name.contains(keyword) || place.address.contains(keyword));
            if (inCity && matches) found.add(place);
        }
        return found;
    }
}
