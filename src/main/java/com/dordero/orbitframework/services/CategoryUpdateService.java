package com.dordero.orbitframework.services;

import android.util.Log;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.core.Service;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateCheck;
import com.dordero.orbitframework.modules.checkupdates.ResourceUpdateListener;
import com.dordero.orbitframework.modules.dataservice.MapService;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryUpdateService extends Service {

    public class ModuleType {
        public static final String Products = "categories";
        public static final String Downloads = "folders";
        public static final String Articles = "topics";
    }
    protected HashMap<String, Node> mNodes = new HashMap<String, Node>();
    protected JSONObject mCurrentApiUpdateRespond;
    protected boolean mDiff = true;
    ArrayList<ResourceUpdateCheck.UrlHash> mUpdateList;
    ArrayList<String> mAssetUpdateList;

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        save();
        mNodes.clear();
        mDiff = true;
    }

    public void setCurrentApiUpdateRespond(JSONObject data){
        mCurrentApiUpdateRespond = data;
    }

    public void setAssetUpdateList(ArrayList<String> assetUpdateList){
        mAssetUpdateList = assetUpdateList;
    }

    public void setUpdateList(ArrayList<ResourceUpdateCheck.UrlHash> updateList){
        this.mUpdateList = updateList;
    }

    public void updateNodeStatus(String id, boolean read){
        Node node = mNodes.get(id);
        if(node != null){
            if(read){
                if(!node.isRead()){
                    node.setRead(read);
                    boolean isAllAllRed = isAllChildRead(id);
                    if(isAllAllRed){
                        mDiff = true;
                        updateNodeStatus(node.getParent(), read);
                    }else{
                        node.setRead(false);
                    }
                }
            }else{
                node.setRead(read);
                mDiff = true;
                if(node.parent != null && !node.parent.equals("root")){
                    updateNodeStatus(node.parent, read);
                }
            }
        }
    }

    protected boolean isAllChildRead(String uuid){
        Node node = mNodes.get(uuid);
        boolean isRead = node.read;
        if(node.getChildren() != null){
            for(int i=0;i<node.getChildren().size();i++){
                isRead = isAllChildRead(node.getChildren().get(i));
                if(!isRead) return false;
            }
            return isRead;
        }else{
            return isRead;
        }
    }

    public void init(){
        Log.w("tree2", "产品树初始化");
        MapService mapService = new MapService();
        try {
            if (mapService.get("CategoryTree") == null) {
                create(mCurrentApiUpdateRespond);
                buildRelationship();
                save();
                Log.w("tree2", "产品树不存在，保存产品树");
            } else {
                read();
                Log.w("tree2", "产品树已存在， 读取产品树");
            }
        }finally {
            mapService.close();
        }
    }

    public void readAll(){
        Iterator<Map.Entry<String, Node>> productIter = mNodes.entrySet().iterator();
        while (productIter.hasNext()) {
            Map.Entry<String, Node> entry = productIter.next();
            String key = entry.getKey();
            Node val = entry.getValue();
            if (!val.isRead()) {
                val.setRead(true);
                mDiff = true;
            }
        }
    }

    public void update(){
        Log.w("tree2", "begin update");
        if(mCurrentApiUpdateRespond != null){
            HashMap<String, Node> localNodes = new HashMap<String, Node>();
            Iterator<Map.Entry<String, Node>> localIter = mNodes.entrySet().iterator();
            while (localIter.hasNext()) {
                Map.Entry<String, Node> entry = localIter.next();
                String key = entry.getKey();
                Node val = entry.getValue();
                Node cloneNode = val.cloneNode();
                localNodes.put(key, cloneNode);
            }
            create(mCurrentApiUpdateRespond);
            buildRelationship();
            Iterator<Map.Entry<String, Node>> iter = mNodes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Node> entry = iter.next();
                String key = entry.getKey();
                Node val = entry.getValue();
                if(localNodes.containsKey(key)) {
                    updateNodeStatus(key, localNodes.get(key).isRead());
                }else{
                    updateNodeStatus(key, false);
                }
            }

            if(mAssetUpdateList != null){
                for(int i=0; i<mAssetUpdateList.size();i++){
                    String id = mAssetUpdateList.get(i);
                    if(id != null){
                        Log.w("tree100", "id = " + id + " 有更新");
                        updateNodeStatus(id, false);
                    }
                }
            }

            if(mUpdateList != null){
                for(int i=0;i<mUpdateList.size();i++){
                    ResourceUpdateCheck.UrlHash urlHash = mUpdateList.get(i);
                    if(urlHash != null){
                        String id = getNodeIdByUrl(urlHash.url);
                        Node node = mNodes.get(id);
                        if(node != null){
                            if(isContainerNode(id) && isAllChildRead(id)){
                                Log.w("node-type", "改节点是容器节点而且所有的子节点全部为已读");
                            }else{
                                updateNodeStatus(id, false);
                            }
                        }
                    }
                }
            }
            save();
            Log.w("tree2", "-----------------------");
            localNodes.clear();
        }
    }

    private boolean isContainerNode(String id){
        Node node = mNodes.get(id);
        boolean flag = false;
        if(node != null){
            if(node.type != null){
                Log.w("node-type", "node.type = " + node.type);
                Log.w("node-type", "node.read = " + node.read);
                if(node.type.equals("categories") || node.type.equals("folders") || node.type.equals("topics"))
                    flag = true;
            }

        }
        return flag;
    }

    private String getNodeIdByUrl(String url){
        String id = "";
        if(url != null){
            String[] array = url.split("/");
            if(array.length > 0) {
                if (array[array.length - 1].length() > 20) {
                    id = array[array.length - 1];
                }
            }
        }
        return id;
    }

    private boolean isUpdate(String id){
        ResourceUpdateListener listener = ContextDelegate.getInstance().getMainActivity().getResourceUpdateListener();
        if(listener != null){
            for (int i = 0; i < listener.getApiUpdateList().size(); i++) {
                String url = listener.getApiUpdateList().get(i).url;
                String uid = getIdByUrl(url);
                if (uid.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void printAllUnread(){
        Iterator<Map.Entry<String, CategoryUpdateService.Node>> localIter = mNodes.entrySet().iterator();
        while (localIter.hasNext()) {
            Map.Entry<String, CategoryUpdateService.Node> entry = localIter.next();
            String key = entry.getKey();
            CategoryUpdateService.Node val = entry.getValue();
            if (!val.isRead()) {
                Log.w("tree2", "id = " + key + "  的节点未读");
            }
        }
    }

    public void read(){
        MapService mapService = new MapService();
        try {
            mNodes.clear();
            String tree = mapService.get("CategoryTree");
            if (tree != null) {
                JSONArray array = new JSONArray(tree);
                for (int i = 0; i  < array.length(); i++) {
                    CategoryUpdateService.Node node = new CategoryUpdateService.Node(array.getJSONObject(i));
                    mNodes.put(node.getUuid(), node);
                }
            }
            Log.w("tree2", "node数量为 :" + mNodes.size());
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }finally {
            mapService.close();
        }
    }

    public void create(JSONObject treeJson){
        try {
            Log.w("tree", "product_tree 没有缓存------>>");
            if(treeJson != null) {
                mNodes.clear();
                Iterator<String> iter = treeJson.keys();
                while (iter.hasNext()){
                    String key = iter.next();
                    JSONArray array = treeJson.getJSONArray(key);
                    for(int i = 0; i<array.length(); i++){
                        JSONObject item = array.getJSONObject(i);
                        String url = item.getString("url");
                        String uuid = getIdByUrl(url);
                        if(!uuid.equals("all") && uuid.length() > 0) {
                            mNodes.put(uuid, new Node(uuid, true, true));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
    }

    public void buildRelationship(){
        buildRelationship("categories", "", new String[]{"categories", "products"});
        buildRelationship("folders", "", new String[]{"folders", "assets"});
        buildRelationship("topics", "", new String[]{"topics", "articles"});
    }

    private void buildRelationship(String rootName, String id, String[] childrenName){
        Node node;
        if(id.length() == 0){
            node = mNodes.get(rootName);
        }else{
            node = mNodes.get(id);
        }
        if(node != null){
            String rawUrl = OrbitCache.apiBase + "/" + rootName + "/" + id;
            if(rawUrl.contains("categories")){
                if("".equals(id)){
                    rawUrl = rawUrl.replace("categories", "catalog");
                }else{
                    rawUrl = rawUrl.replace("categories", "catalog/categories");
                }
            }
            ArrayList<String> children = new ArrayList<String>();
            HashMap<String, String> childrenType = new HashMap<String, String>();
            File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(rawUrl));
            if(file.exists()){
                String content = FileTool.readFile(file);
                if(content != null && content.length() > 0){
                    try {
                        JSONObject json = new JSONObject(content);
                        for(int i=0;i<childrenName.length;i++){
                            JSONArray array = json.getJSONArray(childrenName[i]);
                            for(int j=0;j<array.length();j++){
                                JSONObject object = array.getJSONObject(j);
                                if(object.has("_id")){
                                    String childeaId = object.getString("_id");
                                    children.add(childeaId);
                                    childrenType.put(childeaId, childrenName[i]);
                                    if(rootName.equals(childrenName[i])){
                                        buildRelationship(rootName, childeaId, childrenName);
                                    }
                                }
                            }
                        }
                        for(int i=0;i<children.size();i++){
                            Node childNode = mNodes.get(children.get(i));
                            String type = childrenType.get(children.get(i));
                            if(childNode == null){
                                childNode = new Node(children.get(i), true, true, type);
                                mNodes.put(childNode.getUuid(), childNode);
                            }else{
                                childNode.setType(type);;
                            }
                            if(id.length() == 0){
                                childNode.setParent(rootName);
                            }else {
                                childNode.setParent(id);
                            }
                        }
                        node.setChildren(children);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SentryTool.uploadErrorMessage(e);
                    }
                }
            }
        }
    }

    protected String getIdByUrl(String url){
        String uuid = url.substring(url.lastIndexOf('/') + 1);
        if (!uuid.equals("all")) {
            if (uuid == null || uuid.length() == 0) {
                if (url.contains("catalog"))
                    uuid = "categories";
                else if (url.contains("folders"))
                    uuid = "folders";
                else if (url.contains("topics"))
                    uuid = "topics";
            }
        }
        return uuid;
    }

    private JSONArray toJson(){
        JSONArray nodes = new JSONArray();
        Iterator<Map.Entry<String, Node>> iter = mNodes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Node> entry = iter.next();
            String key = entry.getKey();
            Node val = entry.getValue();
            nodes.put(val.toJson());
        }
        return nodes;
    }

    public void save(){
        if(mDiff && mNodes.size() > 0) {
            String content = toJson().toString();
            Log.w("tree2", "content = " + content);
            MapService mapService = new MapService();
            try {
                mapService.set("CategoryTree", content);
            }finally {
                mapService.close();
            }
            mDiff = false;
        }else{
            Log.w("tree2", "没有修改，跳过---------->>");
        }
    }

    public class Node{

        protected String uuid;
        protected boolean active = false;
        protected boolean read = true;
        protected String type;
        protected ArrayList<String> children = new ArrayList<String>();
        protected String parent;

        public Node(String id){
            this.uuid  = id;
        }

        public Node(String id, boolean active){
            this.uuid  = id;
            this.active = active;
        }

        public Node(String id, boolean active, boolean read){
            this.uuid   = id;
            this.active = active;
            this.read   = read;
        }

        public Node(JSONObject node){
            try {
                this.uuid = node.getString("_id");
                this.active = node.getBoolean("active");
                this.read   = node.getBoolean("read");
                if(node.has("type")) this.type = node.getString("type");
                JSONArray array = node.getJSONArray("children");
                for(int i=0; i<array.length(); i++){
                    children.add(array.getString(i));
                }
                if(node.has("parent") && node.getString("parent").length() > 0)
                    this.parent = node.getString("parent");
                else this.parent = null;
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }

        }

        public Node(String id, boolean active, boolean read, String type){
            this(id, active, read);
            this.type = type;
        }

        public Node cloneNode(){
            Node node = new Node(this.getUuid(), isActive(), isRead());
            return node;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<String> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<String> children) {
            this.children = children;
        }

        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public JSONObject toJson(){
            JSONObject node = new JSONObject();
            try {
                node.put("_id", getUuid());
                node.put("active", isActive());
                node.put("read", isRead());
                if(this.type != null)
                    node.put("type", getType());
                JSONArray array = new JSONArray();
                for(int i=0; i<getChildren().size();i++){
                    array.put(getChildren().get(i));
                }
                node.put("children", array);
                if(getParent() != null) {
                    node.put("parent", getParent());
                }else{
                    node.put("parent", "root");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SentryTool.uploadErrorMessage(e);
            }
            return node;
        }
    }

    public boolean isRead(String uuid){
        Node node = mNodes.get(uuid);
        return (node != null)? mNodes.get(uuid).isRead():true;
    }
}
