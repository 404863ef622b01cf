/*
 * Builds a route from up to three stops entered in order (start, second, optional third) and asks
 * a remote ArcGIS route-solve service for directions and a path. route() first looks up map
 * positions for stops that only have an address, then sends the stops. processRoute turns the
 * reply into a chain of RouteFeature maneuvers and a Polyline. checkTraffic then queries a traffic
 * layer for each leg. A shared m_error code is set by route() and findPointPosition, and getError
 * turns it into a message. Points can be saved and restored through getPointJson and
 * loadFromCursor, and results are read after route() returns true.
 */
package com.briribex.sviesoforai;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.briribex.sviesoforai.error.RouteInternetException;
import com.briribex.sviesoforai.error.RouteLogicException;
import com.briribex.sviesoforaiv1.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route {
    private String m_name;
    /**
     * Set true only at the very end of a successful route(); any failure path in route() leaves it
     * false.
     */
    private boolean m_routed=false;
    /**
     * Raised by checkTraffic when the traffic layer returns any feature; route() clears it before
     * checking, but reset() does not touch it.
     */
    private boolean m_warning;
    private double m_length;
    private double m_time;
    private String m_routeDate;
    /**
     * -1 marks a route not loaded from the database; processRoute only generates a name while it
     * is still -1.
     */
    private long m_id=-1;

    /**
     * Filled in order by addPoint; the middle point is the second stop and is required, while the
     * end point is an optional third stop.
     */
    private RoutePoint m_startPoint;
    private RoutePoint m_middlePoint;
    private RoutePoint m_endPoint;

    /**
     * Maneuvers from the last solve, whose length and time are running totals from the route
     * start.
     */
    private ArrayList<RouteFeature> m_features;
    private Polyline m_path;
    /**
     * -1 none, 0 network, 1 bad or too few points, 2 address lookup failed, 3 routing reply
     * unusable; getError maps 0 to 3 to strings.
     */
    private int m_error;
    /**
     * Address that failed lookup, inserted into the code 2 message.
     */
    private String m_errorValue;

    /**
     * These values are returned by addPoint, select a slot in setPoint and getPoint, and serve as
     * the array index in the saved points JSON.
     */
    public static final int START_POINT=0;
    public static final int MIDDLE_POINT=1;
    public static final int END_POINT=2;
    public static final int RESET=3;

    /**
     * The list and polyline are created once and later only cleared and refilled, so references
     * from getTurns and getPath see later changes.
     */
    public Route(){
        m_features = new ArrayList<RouteFeature>();
        m_path=new Polyline();
    }
    /**
     * Clears points and routing results, but keeps m_id, m_warning, m_routeDate and m_errorValue.
     */
    public void reset(){
        m_startPoint=null;
        m_middlePoint = null;
        m_endPoint = null;
        m_routed=false;
        m_name=null;
        m_length=0;
        m_time=0;
        m_features.clear();
        m_path.setEmpty();
        m_error=-1;
    }

    public boolean isRouted(){
        return m_routed;
    }

    public boolean isInTraffic(){
        return m_warning;
    }

    public long getId(){
        return m_id;
    }

    public String getName(){
        return m_name;
    }
    public void setName(String name){
        m_name=name;
    }

    public double getLenght(){
        return m_length;
    }
    public double getTime(){
        return m_time;
    }

    public String getRouteDate(){
        return m_routeDate;
    }

    public int getTurnCount(){
        return m_features.size();
    }
    public Polyline getPath(){
        return m_path;
    }
    public ArrayList<RouteFeature> getTurns(){
        return m_features;
    }

    /**
     * A code of -1 or any other unmapped value yields an empty string; for example, code 2 with
     * m_errorValue set to some address formats that address into the lookup message.
     */
    public String getError(Context ctx){
        String error="";
        switch (m_error){
            case 0:
                error= ctx.getResources().getString(R.string.dialog_error_internet);
                break;
            case 1:
                error= ctx.getResources().getString(R.string.dialog_error_points);
                break;
            case 2:
                error= ctx.getResources().getString(R.string.dialog_error_address_lookup,m_errorValue);
                break;
            case 3:
                error= ctx.getResources().getString(R.string.dialog_error_routing);
                break;
        }
        return error;
    }

    /**
     * A second point is enough because addPoint fills the slots strictly in order.
     */
    public boolean isRoutable(){
        return m_middlePoint !=null;
    }


    /**
     * Merges the positions of the points that are present and pads the box by 1000 map units on
     * each axis, so a single point still gives a 2000 by 2000 area.
     */
    Envelope getEnvelope(){
        Envelope e=new Envelope();
        if (this.m_startPoint !=null) e.merge(this.m_startPoint.getMapPos());
        if (this.m_middlePoint !=null) e.merge(this.m_middlePoint.getMapPos());
        if (this.m_endPoint !=null) e.merge(this.m_endPoint.getMapPos());
        e.inflate(1000, 1000);
        return e;
    }

    /**
     * A null address returns RESET without changing any state, so callers cannot tell it apart
     * from the reset case of the other overload.
     */
    public int addPoint(Address address){
        if (address==null){
            return RESET;
        }
        return addPoint(address.getAddress(), address.getPosition());
    }

    /**
     * Fills the first empty slot. For example, with all three slots taken, a fourth call clears
     * the route, makes the new point the start and returns RESET (3).
     */
    public int addPoint(String address, Point pos){
        if (pos!=null){
            Log.i("Sviesoforai","Adding point to route: "+pos.getX()+", "+pos.getY());
        }else{
            Log.i("Sviesoforai","Adding point to route: "+address);
        }
        if (m_startPoint ==null){
            m_startPoint = new RoutePoint(address,pos);
            return START_POINT;
        }else if (m_middlePoint ==null){
            m_middlePoint = new RoutePoint(address,pos);
            return MIDDLE_POINT;
        }else if (m_endPoint ==null){
            m_endPoint = new RoutePoint(address,pos);
            return END_POINT;
        }else{
            reset();
            m_startPoint = new RoutePoint(address,pos);
            return RESET;
        }

    }

    /**
     * Replaces a slot directly without keeping the fill order; an unknown type is ignored.
     */
    public void setPoint(int type, String address, Point pos){
        switch (type){
            case START_POINT:
                m_startPoint = new RoutePoint(address,pos);
                break;
            case MIDDLE_POINT:
                m_middlePoint = new RoutePoint(address,pos);
                break;
            case END_POINT:
                m_endPoint = new RoutePoint(address,pos);
                break;
        }
    }
    /**
     * The chosen point must already exist, because its map position is set on the existing object.
     */
    public void setPointPos(int type, Point mapPosition){
        switch (type){
            case START_POINT:
                m_startPoint.setMapPos(mapPosition);
                break;
            case MIDDLE_POINT:
                m_middlePoint.setMapPos(mapPosition);
                break;
            case END_POINT:
                m_endPoint.setMapPos(mapPosition);
                break;
        }
    }

    /**
     * Returns null for an unknown type or an empty slot.
     */
    public RoutePoint getPoint(int type){
        RoutePoint addr=null;
        switch (type){
            case START_POINT:
                addr=m_startPoint;
                break;
            case MIDDLE_POINT:
                addr=m_middlePoint;
                break;
            case END_POINT:
                addr=m_endPoint;
                break;
        }
        return  addr;
    }

    /**
     * Expects the columns in the order id, name, time, length, date, points JSON. Points are not
     * cleared first and the route is not marked routed. Any parse failure is swallowed after the
     * points read so far, so a two-stop array restores the start and middle points and then stops
     * when index 2 is missing.
     */
    public void loadFromCursor(Cursor cursor){
        m_id=cursor.getLong(0);
        m_name=cursor.getString(1);
        m_time=cursor.getDouble(2);
        m_length=cursor.getDouble(3);
        m_routeDate=cursor.getString(4);
        try{
            String points=cursor.getString(5);
            JSONArray json=new JSONArray(points);
            addPointFromJson(json.getJSONObject(0),START_POINT);
            addPointFromJson(json.getJSONObject(1),MIDDLE_POINT);
            addPointFromJson(json.getJSONObject(2),END_POINT);
        }catch (Exception e){
        }

    }
    /**
     * Reads address, x and y, and always builds the point with a map position, so a restored point
     * needs no lookup.
     */
    private void addPointFromJson(JSONObject json, int pointType) throws JSONException {
        if (json==null) return;
        RoutePoint point=new RoutePoint(json.getString("address"), new Point(json.getDouble("x"),json.getDouble("y")));
        switch (pointType){
            case START_POINT:
                m_startPoint=point;
                break;
            case MIDDLE_POINT:
                m_middlePoint =point;
                break;
            case END_POINT:
                m_endPoint=point;
                break;
        }
    }

    /**
     * Produces an array indexed by point type; for example, with only start and middle set it
     * holds two objects. Any exception gives "[]".
     */
    public String getPointJson(){
        String result="[]";
        try {
            JSONArray json = new JSONArray();
            addPointToJson(m_startPoint, json, START_POINT);
            addPointToJson(m_middlePoint, json, MIDDLE_POINT);
            addPointToJson(m_endPoint, json, END_POINT);

            result = json.toString();
        }catch (Exception e){
        }
        return result;
    }

    /**
     * Array index equals pointType, so a missing middle point with an end point present leaves a
     * null gap at index 1. A point with no map position throws here, and getPointJson then falls
     * back to "[]".
     */
    private void addPointToJson(RoutePoint point, JSONArray json, int pointType) throws JSONException {
        if (point==null) return;
        JSONObject object=new JSONObject();
        object.put("address",point.getAddress());
        object.put("x",point.getMapPos().getX());
        object.put("y",point.getMapPos().getY());
        json.put(pointType, object);
    }

    /**
     * Copies only the name and the points; results and m_id are not copied, and each new
     * RoutePoint holds the same Point instance as the source.
     */
    public void cloneFrom(Route route){
        this.reset();
        this.m_name =route.m_name;
        if (route.m_startPoint !=null)
            this.m_startPoint =new RoutePoint(route.m_startPoint.getAddress(),route.m_startPoint.getMapPos());
        if (route.m_middlePoint !=null)
            this.m_middlePoint =new RoutePoint(route.m_middlePoint.getAddress(),route.m_middlePoint.getMapPos());
        if (route.m_endPoint !=null)
            this.m_endPoint =new RoutePoint(route.m_endPoint.getAddress(),route.m_endPoint.getMapPos());

    }


    /**
     * Runs synchronous network calls for address lookup, solving and traffic; returns true only
     * when the solve reply was parsed.
     */
    public boolean route(){
        // Error and routed state are cleared before validation, so a stale result never survives a
        // failed call.
        m_error=-1;
        m_routed=false;


        // Patikriname, kad yra nors 2 taškai
        if (m_middlePoint ==null){
            // Netinkami taškai
            m_error=1;
            return false;
        }

        // Looks up a start position from its address. If this fails, all points are cleared so the
        // next addPoint begins a new route, and m_error keeps the value findPointPosition set.
        if (m_startPoint.getMapPos()==null){
            if (!findPointPosition(m_startPoint)){
                // Nerasta žemėlapio taško
                m_startPoint =null;
                m_middlePoint =null;
                m_endPoint =null;
                return false;
            }
        }

        // A failed middle lookup keeps the start but drops the middle and end points, so the next
        // addPoint refills the middle point.
        if (m_middlePoint.getMapPos()==null){
            if (!findPointPosition(m_middlePoint)){
                // Nerasta žemėlapio taško
                m_middlePoint =null;
                m_endPoint =null;
                return false;
            }
        }

        // The end point is optional; if its lookup fails, only the end point is dropped.
        if (m_endPoint!=null){
            if (m_endPoint.getMapPos()==null){
                if (!findPointPosition(m_endPoint)){
                    // Nerasta žemėlapio taško
                    m_endPoint =null;
                    return false;
                }
            }
        }

        // Pirmi du taškai turi turėti žemėlapio koordinates
        if (m_startPoint.getMapPos()==null || m_middlePoint.getMapPos()==null){
            // Netinkami taškai
            m_error=1;
            return false;
        }

        // Each stop is written as "x,y;" with the trailing separator kept; for example, points
        // (1,2) and (3,4) give "1.0,2.0;3.0,4.0;".
        String stops="";
        stops+=String.valueOf(m_startPoint.getMapPos().getX())+","+String.valueOf(m_startPoint.getMapPos().getY())+";";
        stops+=String.valueOf(m_middlePoint.getMapPos().getX())+","+String.valueOf(m_middlePoint.getMapPos().getY())+";";
        if (m_endPoint !=null){
            stops+=String.valueOf(m_endPoint.getMapPos().getX())+","+String.valueOf(m_endPoint.getMapPos().getY())+";";
        }

        BasicResponseHandler handler = new BasicResponseHandler();
        try{

            // Stops keep their given order (no best sequence, first and last preserved), road
            // blocks from RoadBlockList are sent as barriers, cost is in minutes, and directions
            // come in Lithuanian with kilometer lengths.
            Uri.Builder builder=new Uri.Builder();
            builder.scheme("http")
                .authority("www.sviesoforai.lt")
                .path("ArcGIS/rest/services/RoutingFile/NAServer/Route/solve")
                .appendQueryParameter("stops", stops)
                .appendQueryParameter("barriers",RoadBlockList.getInstance().getBlockPoints())
                .appendQueryParameter("f", "pjson")
                .appendQueryParameter("ignoreInvalidLocations", "true")
                .appendQueryParameter("impedanceAttributeName", "Minutes")
                .appendQueryParameter("restrictionAttributeNames", "Oneway,posukiai")
                .appendQueryParameter("restrictUTurns", "esriNFSBAllowBacktrack")
                .appendQueryParameter("useHierarchy", "false")
                .appendQueryParameter("returnDirections", "true")
                .appendQueryParameter("returnRoutes", "true")
                .appendQueryParameter("returnStops", "false")
                .appendQueryParameter("returnBarriers", "false")
                .appendQueryParameter("directionsLanguage", "lt_LT")
                .appendQueryParameter("outputLines", "esriNAOutputLineTrueShapeWithMeasure")
                .appendQueryParameter("findBestSequence", "false")
                .appendQueryParameter("preserveFirstStop", "true")
                .appendQueryParameter("preserveLastStop", "true")
                .appendQueryParameter("useTimeWindows", "false")
                .appendQueryParameter("directionsTimeAttributeName", "minutes")
                .appendQueryParameter("directionsLengthUnits", "esriNAUKilometers");

            HttpGet request = new HttpGet(builder.build().toString() );
            HttpParams params= new BasicHttpParams();
            // 15 second connect and read timeouts; a timeout ends in the generic catch and sets
            // code 0.
            HttpConnectionParams.setConnectionTimeout(params,15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpClient httpClient = new DefaultHttpClient(params);

            String response;
            // The connection manager is shut down even when execute throws, because a new client
            // is built on every call.
            try {
                response = httpClient.execute(request, handler);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // BasicResponseHandler throws on HTTP status 300 or higher, which also lands in the
            // generic catch as a network error.
            JSONObject json = new JSONObject(response);

            processRoute(json);
            DateFormat df=SimpleDateFormat.getDateTimeInstance();
            m_routeDate=df.format(new Date());

        }catch (RouteLogicException e){
            Log.i("Sviesoforai", " Error in routing (l):"+e.getMessage());
            m_error=3;
            return false;
        }catch (JSONException je){
            Log.i("Sviesoforai", " Error in routing (j):"+je.getMessage());
            m_error=3;
            return false;
        }catch (Exception e){
            Log.i("Sviesoforai", " Error in routing (e):"+e.getMessage());
            m_error=0;
            return false;
        }

        // Each leg is checked separately, and the checkTraffic result is ignored, so a failed
        // traffic query neither fails the route nor raises the warning.
        m_warning=false;
        // Patikrinam, ar maršrute nėra eismo apsunkinimų
        checkTraffic(m_startPoint.getMapPos(),m_middlePoint.getMapPos());
        if (m_endPoint != null)
            checkTraffic(m_middlePoint.getMapPos(),m_endPoint.getMapPos());
        m_routed=true;

        return true;
    }

    /**
     * Queries a traffic layer with the bounding box of the two points; for example, start (10,50)
     * and end (5,60) give xmin 5, ymin 50, xmax 10, ymax 60. Any returned feature marks the route
     * as in traffic. Returns true only when the query completed, and it also refreshes
     * m_routeDate.
     */
    private boolean checkTraffic(Point start, Point end){
        HttpClient httpClient;
        HttpGet request;
        String response=null;
        JSONObject json;
        HttpParams params;
        BasicResponseHandler handler = new BasicResponseHandler();
        boolean result=false;

        try{
            Uri.Builder builder=new Uri.Builder();
            builder.scheme("http")
                    .authority("www.sviesoforai.lt")
                    .path("ArcGIS/rest/services/Vilnius_sde_dynamic/MapServer/10/query")
                    .appendQueryParameter("geometry", "{ xmin:"
                            +String.valueOf(Math.min(start.getX(), end.getX()))
                            +", ymin:"+String.valueOf(Math.min(start.getY(), end.getY()))+", xmax:"
                            +String.valueOf(Math.max(start.getX(), end.getX()))+", ymax:"+String.valueOf(Math.max(start.getY(), end.getY()))+" }")
                    .appendQueryParameter("f", "pjson")
                    .appendQueryParameter("geometryType", "esriGeometryEnvelope")
                    .appendQueryParameter("spatialRel", "esriSpatialRelIntersects")
                    .appendQueryParameter("returnGeometry", "true")
                    .appendQueryParameter("outFields","");

            request = new HttpGet(builder.build().toString() );
            params= new BasicHttpParams();
            // Shorter 5 second timeouts than the solve, because this query only adds a warning.
            HttpConnectionParams.setConnectionTimeout(params,5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            httpClient = new DefaultHttpClient(params);

            try {
                response = httpClient.execute(request, handler);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            json = new JSONObject(response);
            JSONArray features = json.getJSONArray("features");
            if (features.length()>0){
                Log.i("Sviesoforai", " Route is in traffic.");
                m_warning=true;
            }
            DateFormat df=SimpleDateFormat.getDateTimeInstance();
            m_routeDate=df.format(new Date());
            result=true;
        }catch (JSONException je){
            Log.i("Sviesoforai", " Error in checking traffic (j):"+je.getMessage());
        }catch (Exception e){
            Log.i("Sviesoforai", " Error in checking traffic (e):"+e.getMessage());
        }
        return result;
    }

    /**
     * Tries an exact address lookup first; any failure there is swallowed, and the first
     * partial-match suggestion is then looked up. On success the point gets its map position.
     * Every failure path records the address in m_errorValue and sets m_error: 0 for network
     * errors, 2 otherwise.
     */
    private boolean findPointPosition(RoutePoint point){
        try{
            try{
                JSONObject json=Utils.queryAddressDetails(point.getAddress());
                JSONObject geom = json.getJSONObject("geometry");
                point.setMapPos(new Point(geom.getDouble("x"),geom.getDouble("y")));
                return true;
            }catch (Exception e){
                // Tikslus adresas nerastas, bandom toliau
            }

            // Ieškome pagal dalinį adresą
            ArrayList<String> address=Utils.queryPartialAddress(point.getAddress());
            // An empty or null suggestion list falls through to code 2, while exceptions from the
            // second lookup go to the outer catches.
            if (address!=null && address.size()>0){
                JSONObject json=Utils.queryAddressDetails(address.get(0));
                JSONObject geom = json.getJSONObject("geometry");
                point.setMapPos(new Point(geom.getDouble("x"),geom.getDouble("y")));
                return true;
            }

            // nerasta
            m_error=2;
        }catch (RouteLogicException e){
            Log.i("Sviesoforai", " Error searching address (l):"+e.getMessage());
            m_error=2;
        }catch (RouteInternetException i){
            Log.i("Sviesoforai", " Error searching address (i):"+i.getMessage());
            m_error=0;
        }catch (Exception e){
            Log.i("Sviesoforai", " Error searching address (e):"+e.getMessage());
            m_error=2;
        }
        m_errorValue=point.getAddress();
        return false;
    }



    /**
     * Any missing key or parse error is rethrown as RouteLogicException, which route() maps to
     * code 3. Features are cleared before the loop, so a failure partway leaves a partial list.
     */
    private void processRoute(JSONObject json) throws RouteLogicException{
        try{
            // Ištraukiam maršruto nurodymus
            JSONObject route=json.getJSONArray("directions").getJSONObject(0);
            String name = route.getString("routeName");
            double total_length = route.getJSONObject("summary").getDouble("totalLength");
            double total_time = route.getJSONObject("summary").getDouble("totalTime");

            m_features.clear();

            RouteFeature prev=null;
            JSONArray command_list = route.getJSONArray("features");
            // Lengths and times are made cumulative by adding the previous feature's totals; for
            // example, segments of 0.5 and 1.2 km give 0.5 and 1.7. Each feature is linked to its
            // predecessor.
            for (int c=0;c < command_list.length(); c++){
                RouteFeature command;
                if (prev==null){
                    command=new RouteFeature(
                            command_list.getJSONObject(c).getJSONObject("attributes").getString("text"),
                            command_list.getJSONObject(c).getJSONObject("attributes").getDouble("length"),
                            command_list.getJSONObject(c).getJSONObject("attributes").getDouble("time"),
                            command_list.getJSONObject(c).getJSONObject("attributes").getString("maneuverType"), prev);

                }else{
                    command=new RouteFeature(
                            command_list.getJSONObject(c).getJSONObject("attributes").getString("text"),
                            prev.getLenght()+command_list.getJSONObject(c).getJSONObject("attributes").getDouble("length"),
                            prev.getTime()+command_list.getJSONObject(c).getJSONObject("attributes").getDouble("time"),
                            command_list.getJSONObject(c).getJSONObject("attributes").getString("maneuverType"), prev);
                }
                String compressedGeometry = command_list.getJSONObject(c).getString("compressedGeometry");
                ArrayList<Point> points=Utils.extractPointsFromCompressedGeometry(compressedGeometry);
                command.setPoints(points);
                m_features.add(command);
                prev=command;
            }

            // Ištraukiam žemėlapio trūkytą liniją
            JSONArray routes=json.getJSONObject("routes").getJSONArray("features").getJSONObject(0).getJSONObject("geometry")
                .getJSONArray("paths").getJSONArray(0);
            m_path.setEmpty();
            for (int c=0;c<routes.length();c++){
                if (c==0){
                    m_path.startPath(routes.getJSONArray(c).getDouble(0),routes.getJSONArray(c).getDouble(1));
                }else{
                    m_path.lineTo(routes.getJSONArray(c).getDouble(0),routes.getJSONArray(c).getDouble(1));
                }
            }

            // Only unsaved routes get a generated name: "start - end" when there is a third stop,
            // else "start - middle", or the service's route name when the start has no address.
            if (m_id==-1){
                if (m_startPoint.getAddress()==null){
                    m_name=name;
                }else{
                    m_name=m_startPoint.getAddress();
                    if (m_endPoint !=null){
                        m_name+=" - "+ m_endPoint.getAddress();
                    }else{
                        m_name+=" - "+ m_middlePoint.getAddress();
                    }
                }
            }
            // Totals are taken from the directions summary, not summed from the features.
            m_length=total_length;
            m_time=total_time;
        }catch (Exception e){
            Log.i("Sviesoforai", " Error in routing:"+e.getMessage());
            throw new RouteLogicException();
        }
    }

    /**
     * One maneuver; its length and time are totals from the route start up to this step, and
     * m_prev is null for the first step.
     */
    public static class RouteFeature{
        private String m_text;
        private double m_length;
        private double m_time;
        private String m_type;
        private RouteFeature m_prev;
        private ArrayList<Point> m_points;
        RouteFeature(String text, double length, double time, String type, RouteFeature prev){
            m_text=text;
            m_length=length;
            m_time=time;
            m_type=type;
            m_prev=prev;
        }
        void setPoints(ArrayList<Point> points){
            m_points=points;
        }

        public String getName(){
            return m_text;
        }
        public double getLenght(){
            return m_length;
        }
        public double getTime(){
            return m_time;
        }
        public String getType(){
            return m_type;
        }
        public ArrayList<Point> getPoints(){
            return m_points;
        }
        public RouteFeature getPrevious(){
            return m_prev;
        }
    }

    /**
     * A stop's address text and map position; the position stays null until set or found by lookup
     * in route().
     */
    public static class RoutePoint{
        private String m_address;
        private Point m_mapPos;

        RoutePoint(String address, Point pos){
            m_address=address;
            m_mapPos=pos;
        }
        public String getAddress(){
            return m_address;
        }
        public Point getMapPos(){
            return m_mapPos;
        }

        public void setMapPos(Point pos){
            m_mapPos=pos;
        }
        public void setAddress(String address){
            m_address=address;
        }
    }

}
