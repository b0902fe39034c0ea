/*
 * Declares the backend's web-service endpoints as a Retrofit 1 interface, from which a RestAdapter
 * builds the implementation. Each method returns void and takes a Callback last, so a call runs
 * asynchronously and the parsed result, or a RetrofitError, reaches that callback instead of a
 * return value. Arguments marked @Body are serialized by the adapter's converter into the request
 * body, while @Query arguments become name=value pairs in the query string. List queries pass b
 * and e for the begin and end bounds the caller gives, and location-aware ones add lat, lon and
 * often r for a radius.
 */
package com.vn.bridara.service.retrofit;

import com.vn.bridara.model.Account;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.Comment;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.model.ext.Search;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Paths are relative to the adapter's endpoint. productsArroundHere is overloaded: one version
 * calls /ws/products/neerby, filtering by topic t and sending code, and the other calls
 * /ws/products/goodsarroundhere with a text key and no code; Java picks between them by the type
 * of the second argument, int or String. Ten endpoints answer with a bare Integer instead of a
 * model object.
 */
public interface RemoteServices {

	// post
	@POST("/ws/account/register")
	@Headers("Content-type: application/json")
	void register(@Body Account account, @Query("t") String regkey,
			@Query("i") String imei, @Query("code") String code,
			Callback<Integer> cb);

	// post
	@POST("/ws/account/facebook/register")
	@Headers("Content-type: application/json")
	void registerByFb(@Body Account account, @Query("t") String regkey,
			@Query("i") String imei, @Query("code") String code,
			Callback<Account> cb);

	// post
	@POST("/ws/products/upload_product")
	@Headers("Content-type: application/json")
	void postProduct(@Body Product product, @Query("u") String user,
			Callback<Product> cb);

	// post
	@POST("/ws/account/signout")
	@Headers("Content-type: application/json")
	void signOut(@Query("imei") String imei, Callback<Integer> cb);

	// post
	@POST("/ws/products/update")
	@Headers("Content-type: application/json")
	void updateProduct(@Body Product product, @Query("u") String user,
			Callback<Integer> cb);
	
	// post
	@POST("/ws/account/upload_profile")
	@Headers("Content-type: application/json")
	void updateProfile(@Body Account account,
			Callback<Integer> cb);

	// post
	@POST("/ws/products/search/advanced")
	@Headers("Content-type: application/json")
	void updateSearch(@Body Search search, @Query("r") double radius,
			@Query("lon") double longtide, @Query("lat") double latitude,
			@Query("b") int begin, @Query("e") int end,
			@Query("code") String code, Callback<List<Product>> cb);

	// post
	@POST("/ws/comment/post")
	@Headers("Content-type: application/json")
	void getComment(@Query("u") String user, @Query("c") String content,
			@Query("p") int productId, Callback<Integer> cb);

	/**
	 * Login travels as a GET, so all five arguments go in the query string; the server's Account
	 * is handed to the callback on success.
	 */
	@GET("/ws/account/login")
	@Headers("Content-type: application/json")
	void login(@Query("u") String user, @Query("p") String password,
			@Query("imei") String imei, @Query("t") String key,
			@Query("code") String code, Callback<Account> cb);

	/**
	 * Posts no body: the device imei, the push registration id t and an os number all go in the
	 * query string, and the server replies with an Integer.
	 */
	@POST("/ws/push/savetokens")
	@Headers("Content-type: application/json")
	void pushRegId(@Query("imei") String imei, @Query("t") String regid,
			@Query("os") int os, @Query("code") String code,
			Callback<Integer> cb);

	// get
	@GET("/ws/products/neerby")
	@Headers("Content-type: application/json")
	void productsArroundHere(@Query("c") int catalog, @Query("t") int topic,
			@Query("r") double radius, @Query("lat") double latitude,
			@Query("lon") double longtide, @Query("b") int begin,
			@Query("e") int end, @Query("code") String code,
			Callback<List<Product>> cb);

	// get
	@GET("/ws/products/goodsarroundhere")
	@Headers("Content-type: application/json")
	void productsArroundHere(@Query("c") int catalog, @Query("key") String key,
			@Query("r") double radius, @Query("lat") double latitude,
			@Query("lon") double longtide, @Query("b") int begin,
			@Query("e") int end, Callback<List<Product>> cb);

	// get
	@GET("/ws/products/comment/inbox")
	@Headers("Content-type: application/json")
	void findProductsHaveComment(@Query("u") String userName,
			Callback<List<Product>> cb);

	// get
	@GET("/ws/comment/read")
	@Headers("Content-type: application/json")
	void readComment(@Query("id") int id, Callback<Integer> cb);

	// get
	@GET("/ws/comment/inbox")
	@Headers("Content-type: application/json")
	void findInbox(@Query("u") String userName, Callback<List<Comment>> cb);

	// get
	@GET("/ws/comment/product")
	@Headers("Content-type: application/json")
	void findCommentsByProduct(@Query("u") String user,
			@Query("id") int productId, Callback<List<Comment>> cb);

	/**
	 * Shares the /ws/comment/post path with getComment but also sends r, the id passed as replyId;
	 * getComment sends only u, c and p.
	 */
	@POST("/ws/comment/post")
	@Headers("Content-type: application/json")
	void postComment(@Query("u") String user, @Query("c") String content,
			@Query("p") int productId, @Query("r") int replyId,
			Callback<Integer> cb);

	// get
	@GET("/ws/products/goods_upload")
	@Headers("Content-type: application/json")
	void findUploadedProduct(@Query("u") String user,
			@Query("app") boolean approve, @Query("b") int begin,
			@Query("e") int end, Callback<List<Product>> cb);

	// get
	@GET("/ws/products/sameauthor")
	@Headers("Content-type: application/json")
	void findProductsBySeller(@Query("id") int productId, @Query("b") int begin,
			@Query("e") int end, Callback<List<Product>> cb);

	/**
	 * The only endpoint here with no Content-type header; it sends no body, just id and u in the
	 * query string, and gets an Integer back.
	 */
	@POST("/ws/products/remove")
	void removeProduct(@Query("id") int id, @Query("u") String user,
			Callback<Integer> cb);

	// get
	@GET("/ws/products/searchproducts")
	@Headers("Content-type: application/json")
	void searchProductsInCatalog(@Query("key") String key,
			@Query("c") int catalog, @Query("lat") double latitude,
			@Query("lon") double longtide, @Query("b") int begin,
			@Query("e") int end, Callback<List<Product>> cb);

	// get
	@GET("/ws/products/detail")
	@Headers("Content-type: application/json")
	void detailProduct(@Query("id") int id, @Query("u") String user,
			@Query("lat") double latitude, @Query("lon") double longtide,
			@Query("b") int begin, @Query("e") int end,
			Callback<Product> cb);

	// get
	@GET("/ws/products/findbytopic")
	@Headers("Content-type: application/json")
	void findProductsByTopic(@Query("t") int topic,
			@Query("lat") double latitude, @Query("lon") double longtide,
			@Query("b") int begin, @Query("e") int end,
			Callback<List<Product>> cb);

	// get
	@GET("/ws/products/findbycatalog")
	@Headers("Content-type: application/json")
	void findProductsByCatalog(@Query("c") int catalog,
			@Query("lat") double latitude, @Query("lon") double longtide,
			@Query("b") int begin, @Query("e") int end,
			Callback<List<Product>> cb);

	// get
	@GET("/ws/catalog/findall")
	@Headers("Content-type: application/json")
	void findCatalogs(@Query("code") String code, Callback<List<Catalog>> cb);

	// get
	@GET("/ws/catalog/findall/role")
	@Headers("Content-type: application/json")
	void findCatalogsByRole(@Query("r") boolean role,
			Callback<List<Catalog>> cb);

	// get
	@GET("/ws/topics/findall")
	@Headers("Content-type: application/json")
	void findAllTopics(@Query("code") String code, Callback<List<Topic>> cb);

	// get
	@GET("/ws/topics/catalog/find")
	@Headers("Content-type: application/json")
	void findTopicsByCatalog(@Query("c") int catalog,
			Callback<List<Topic>> cb);

	/**
	 * Uses POST because the list of integer ids travels as the request body, serialized by the
	 * adapter's converter; the reply is a list of Product.
	 */
	@POST("/ws/products/cart")
	@Headers("Content-type: application/json")
	void findProductsInCartOfUser(@Body List<Integer> data,
			Callback<List<Product>> cb);

	// get
	@GET("/ws/account/support/newpassword")
	@Headers("Content-type: application/json")
	void requestResetPassword(@Query("email") String email,
			@Query("vn") int country, Callback<Integer> cb);

	// get
	@GET("/ws/location/all")
	@Headers("Content-type: application/json")
	void findLocations(@Query("code") String code,
			Callback<List<Location>> cb);
}
