/*
 * Reads API responses that were saved to disk and turns them into model objects and counts,
 * without touching the network. Each method joins OrbitCache.apiBase with a path, hashes that URL
 * with BaseTool.getHashString and asks Downloader for the matching file, so changing how a URL is
 * built changes which file is read. Missing files, empty files and JSON errors mostly produce
 * empty lists or zero, with errors printed and reported through SentryTool. The folder, catalog
 * and topic readers recurse through nested ids.
 */
package com.dordero.app.common;

import com.dordero.app.beans.Article;
import com.dordero.app.beans.Products;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.model.IMAsset;
import com.dordero.orbitframework.model.IMCollectionItem;
import com.dordero.orbitframework.model.IMFolder;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.toolkit.FileTool;
import com.dordero.orbitframework.toolkit.SentryTool;

import io.realm.RealmObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrbitTool {

	/**
	 * Flattens a folder tree into collection items. The items of each subfolder, found by
	 * recursing on its uuid, come first, then the folder's own assets. For folder A holding
	 * subfolder B with assets b1 and b2, plus its own asset a1, the result is b1, b2, a1.
	 */
	public static ArrayList<IMCollectionItem> findAllItem(String folder)
	{
		String url = OrbitCache.apiBase+"/folders/"+folder;
		ArrayList<IMCollectionItem> folderList = new ArrayList<>();
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					// Both folders and assets are required keys: if folders is absent,
					// getJSONArray throws and no assets are added. An empty file still yields an
					// empty list.
					JSONArray folders = object.getJSONArray("folders");
					for(int i = 0;i<folders.length();i++)
					{
						IMFolder f = new IMFolder(folders.getJSONObject(i));
						ArrayList<IMCollectionItem> findFolder = findAllItem(f.getUuid());
						if(findFolder!=null)
							for(int j = 0;j<findFolder.size();j++)
							{
								folderList.add(findFolder.get(j));
							}
					}
					JSONArray assets = object.getJSONArray("assets");
					for(int i = 0;i<assets.length();i++)
					{
						IMAsset asset = new IMAsset(assets.getJSONObject(i));
						folderList.add(IMCollectionItem.createFromAsset(asset));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		else
		{
			// Unlike the other readers, a missing folder file gives null rather than an empty
			// list; the recursion above relies on this to skip subfolders that were never saved.
			folderList = null;
		}
		return folderList;
	}
	/**
	 * Same item type as the folder version, but built from every asset in the assets/all response,
	 * with no folder structure.
	 */
	public static ArrayList<IMCollectionItem> findAllItem()
	{
		ArrayList<IMCollectionItem> result = new ArrayList<>();
		List<IMAsset> assets = findAllAsset();
		for(int i = 0;i < assets.size();i++)
		{
			result.add(IMCollectionItem.createFromAsset(assets.get(i)));
		}
		return result;
	}
	
	/**
	 * Returns only the folder's own assets, without descending into subfolders; a missing or empty
	 * file gives an empty list.
	 */
	public static ArrayList<IMAsset> findAssets(String folder)
	{
		String url = OrbitCache.apiBase+"/folders/"+folder;
		ArrayList<IMAsset> assets = new ArrayList<>();
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					JSONArray assetsJ = object.getJSONArray("assets");
					for(int i = 0;i<assetsJ.length();i++)
					{
						if(assetsJ.getJSONObject(i)!=null) {
							IMAsset asset = new IMAsset(assetsJ.getJSONObject(i));
							assets.add(asset);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return assets;
	}
	/**
	 * Returns one level of a folder without recursion: IMFolder entries for subfolders first, then
	 * collection items for its assets. The raw List type lets both kinds share one list.
	 */
	public static List findFolder(String folder)
	{
		String url = OrbitCache.apiBase+"/folders/"+folder;
		List<RealmObject> folderList = new ArrayList<>();
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					JSONArray folders = object.getJSONArray("folders");
					for(int i = 0;i<folders.length();i++)
					{
						IMFolder f = new IMFolder(folders.getJSONObject(i));
						folderList.add(f);
					}
					JSONArray assets = object.getJSONArray("assets");
					for(int i = 0;i<assets.length();i++)
					{
						if(assets.getJSONObject(i)!=null) {
							IMAsset asset = new IMAsset(assets.getJSONObject(i));
							folderList.add(IMCollectionItem.createFromAsset(asset));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return folderList;
	}

	/**
	 * Counts the entries in the products array of catalog/all. It gives 0 when the file is missing
	 * or empty, lacks products, or fails to parse.
	 */
	public static int getProductsCount()
	{
		String url = OrbitCache.apiBase+"/catalog/all";
		int i = 0;
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("products")) {
						JSONArray products = object.getJSONArray("products");
						i = products.length();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return i;
	}

	/**
	 *
	 * @return all products
	 */
	public static List<Products> findAllProducts()
	{
		// Unlike the uri version, products here are parsed straight from the objects in
		// catalog/all rather than from per-product files.
		List<Products> datas = new ArrayList<>();
		String url = OrbitCache.apiBase+"/catalog/all";
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("products")) {
						JSONArray products = object.getJSONArray("products");
						for (int i = 0; i < products.length(); i++) {
							JSONObject p = products.getJSONObject(i);
							datas.add(new Products(p));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return datas;
	}
	/**
	 *find products by id,can be category id.
	 */
	public static List<Products> findAllProducts(String uri)
	{
		// The uri is appended after /catalog/, so the top-level call and the recursive calls both
		// use paths such as categories/<id>. Products from subcategories are added before the
		// category's own products. One JSONException stops the rest of this level but keeps what
		// was already collected.
		List<Products> datas = new ArrayList<>();
		String url = OrbitCache.apiBase+"/catalog/"+uri;
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("categories")) {
						JSONArray categories = object.getJSONArray("categories");
						for (int i = 0; i < categories.length(); i++) {
							String category_id = "";
							// An entry may be an object with _id or a bare id. An object without
							// _id leaves the id empty, and a JSON null becomes the text "null"
							// through toString.
							Object c = categories.get(i);
							if (c instanceof JSONObject) {
								if(((JSONObject) c).has("_id")) {
									category_id = ((JSONObject) c).getString("_id");
								}
							} else {
								category_id = c.toString();
							}

							String category_uri = "categories/" + category_id;
							List<Products> result = findAllProducts(category_uri);
							for(int j = 0;j<result.size();j++)
							{
								datas.add(result.get(j));
							}
						}
					}
					if(object.has("products")) {
						JSONArray products = object.getJSONArray("products");
						for (int i = 0; i < products.length(); i++) {
							String product_id = "";
							Object p = products.get(i);
							if (p instanceof JSONObject) {
								if(((JSONObject) p).has("_id")) {
									product_id = ((JSONObject) p).getString("_id");
								}
							} else {
								product_id = p.toString();
							}


							// Only ids are listed here, so each product's full JSON is read from
							// its own cached catalog/products/<id> file; products whose file is
							// missing or empty are skipped. For products ["p1"], the file for
							// apiBase + /catalog/products/p1 is read.
							String pUrl = OrbitCache.apiBase + "/catalog/products/" + product_id;
							File pFile = Downloader.getInstance().getTargetFile(BaseTool.getHashString(pUrl));
							if (pFile.exists()) {
								String json1 = FileTool.readFile(pFile);
								if (json1 != null && json1.length() > 0) {
									JSONObject o = new JSONObject(json1);
									datas.add(new Products(o));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return datas;
	}

	/**
	 * Counts the articles array of topics/all, returning 0 on a missing or empty file, a missing
	 * key or a parse error.
	 */
	public static int getArticlesCount()
	{
		int size = 0;
		String url = OrbitCache.apiBase+"/topics/all";
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("articles")) {
						JSONArray articles = object.getJSONArray("articles");
						size = articles.length();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return size;
	}

	/**
	 * Parses every object in the assets array of assets/all; findAllItem() wraps these as
	 * collection items.
	 */
	public static List<IMAsset> findAllAsset()
	{
		List<IMAsset> datas = new ArrayList<>();
		String url = OrbitCache.apiBase+"/assets/all";
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("assets")) {
						JSONArray assets = object.getJSONArray("assets");
						for (int i = 0; i < assets.length(); i++) {
							JSONObject a = assets.getJSONObject(i);
							datas.add(new IMAsset(a));

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return datas;

	}
	/**
	 *
	 * @return all articles
	 */
	public static List<Article> findAllArticles()
	{
		List<Article> datas = new ArrayList<>();
		String url = OrbitCache.apiBase+"/topics/all";
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("articles")) {
						JSONArray articles = object.getJSONArray("articles");
						for (int i = 0; i < articles.length(); i++) {
							JSONObject p = articles.getJSONObject(i);
							// Articles listed at the top level get an empty parent_id.
							datas.add(new Article(p,""));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return datas;
	}
	/**
	 *find articles by topic id, including sub-topics.
	 */
	public static List<Article> findAllArticles(String uri)
	{
		// Walks a topic tree like the catalog version, except that sub-topic ids are passed on as
		// they are, without a prefix. Each article's JSON comes from its own articles/<id> file
		// and is tagged with the uri of the topic that listed it. For topic t1 with sub-topic t2
		// holding article a2, plus its own article a1, the result is a2 with parent t2, then a1
		// with parent t1.
		List<Article> datas = new ArrayList<>();
		String url = OrbitCache.apiBase+"/topics/"+uri;
		File file = Downloader.getInstance().getTargetFile(BaseTool.getHashString(url));
		if(file.exists())
		{

			String json = FileTool.readFile(file);
			if(json!=null&&json.length()>0)
			{

				try {
					JSONObject object = new JSONObject(json);
					if(object.has("topics")) {
						JSONArray categories = object.getJSONArray("topics");
						for (int i = 0; i < categories.length(); i++) {
							String category_id = "";
							Object c = categories.get(i);
							// As in findAllProducts, an entry may be an object with _id or a bare
							// id.
							if (c instanceof JSONObject) {
								if(((JSONObject) c).has("_id")) {
									category_id = ((JSONObject) c).getString("_id");
								}
							} else {
								category_id = c.toString();
							}

							List<Article> result = findAllArticles(category_id);
							for(int j = 0;j<result.size();j++)
							{
								datas.add(result.get(j));
							}
						}
					}
					if(object.has("articles")) {
						JSONArray products = object.getJSONArray("articles");
						for (int i = 0; i < products.length(); i++) {
							String product_id = "";
							Object p = products.get(i);
							if (p instanceof JSONObject) {
								if(((JSONObject) p).has("_id")) {
									product_id = ((JSONObject) p).getString("_id");
								}
							} else {
								product_id = p.toString();
							}


							String pUrl = OrbitCache.apiBase + "/articles/" + product_id;
							File pFile = Downloader.getInstance().getTargetFile(BaseTool.getHashString(pUrl));
							if (pFile.exists()) {
								String json1 = FileTool.readFile(pFile);
								if (json1 != null && json1.length() > 0) {
									JSONObject o = new JSONObject(json1);
									datas.add(new Article(o,uri));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SentryTool.uploadErrorMessage(e);
				}

			}
		}
		return datas;
	}
}
