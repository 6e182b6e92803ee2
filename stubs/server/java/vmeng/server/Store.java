// Replacement for the VMeng app's HTTP server, used by the tests and the README's start command:
// the in-memory state (users, dogs, photos, letters; breeds and system messages from data files) and the /api answers.
package vmeng.server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * What the server holds and how each /api call reads or changes it. Every public-facing method is
 * synchronized, so the handler threads see one consistent store.
 */
final class Store {

	/** The JSON envelope the app reads: Tag above 0 is success. */
	static final class Reply {
		final int Tag;
		final String Message;
		final Object Result;

		Reply(int tag, String message, Object result) {
			Tag = tag;
			Message = message;
			Result = result;
		}
	}

	/** One breed of breeds.json, written back as the app's VariefyInfo. */
	static final class Breed {
		int DogRaceID;
		String RaceName;
	}

	/** One entry of sysmessages.json, written back as the app's SysMessageItemInfo. */
	static final class SysMessage {
		int SysMessageID;
		String Content;
		String ImagePath;
		String Url;
		String AddTime;
	}

	private static final class User {
		int id;
		int loginType;
		String userName = "";
		String password = "";
		String openid = "";
		String accessToken = "";
		int expiresIn;
		String qq = "";
		String wx = "";
		Double lng;
		Double lat;
		String address = "";
		Dog dog;
	}

	private static final class Dog {
		int id;
		String name;
		int sex;
		int raceId;
		int isMarriage;
		String imagePath;
		String dfImagePath;
		final List<String> photos = new ArrayList<String>();
	}

	private static final class Letter {
		int id;
		int from;
		int to;
		String content;
		String addTime;
		int contactType;
		String qq;
		String wx;
	}

	private final String baseUrl;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final List<Letter> letters = new ArrayList<Letter>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<Breed> breeds;
	private final List<SysMessage> sysMessages;
	private int nextUserId = 1;
	private int nextDogId = 1;
	private int nextLetterId = 1;
	private int nextImageId = 1;

	Store(String baseUrl) {
		this.baseUrl = baseUrl;
		breeds = Arrays.asList(load("breeds.json", Breed[].class));
		sysMessages = new ArrayList<SysMessage>(Arrays.asList(load("sysmessages.json", SysMessage[].class)));
		Collections.sort(sysMessages, new Comparator<SysMessage>() {
			@Override
			public int compare(SysMessage a, SysMessage b) {
				int byTime = b.AddTime.compareTo(a.AddTime);
				return byTime != 0 ? byTime : b.SysMessageID - a.SysMessageID;
			}
		});
	}

	/** Answers /api/{name}, or null when there is no such call. */
	synchronized Reply call(String name, FormBody f) {
		switch (name) {
		case "UserLogin": return login(f);
		case "VerificationName": return ok("成功", findByName(f.get("UserName")) != null);
		case "Register": return register(f);
		case "DogRaceList": return ok("成功", breeds);
		case "NearbyDogList": return nearbyDogList(f);
		case "NearbyDog": return nearbyDog(f);
		case "MessageList": return messageList(f);
		case "SysMessageList": return sysMessageList(f);
		case "MyUserInfo": return myUserInfo(f);
		case "DogMarriage": return dogMarriage(f);
		case "UpDogImage": return upDogImage(f);
		case "UpdateDog": return updateDog(f);
		case "RegisterUserInfo": return registerUserInfo(f);
		case "SendMessage": return sendMessage(f);
		default: return null;
		}
	}

	/** The stored bytes of an uploaded photo at its ImagePath, or null. */
	synchronized byte[] image(String path) {
		return images.get(path);
	}

	private Reply login(FormBody f) {
		int type = f.getInt("LoginType", -1);
		User u;
		if (type == 0) {
			u = findByName(f.get("UserName"));
			if (u != null && !u.password.equals(f.get("Password"))) {
				return fail(-3, "密码错误");
			}
		} else if (type == 1 || type == 2) {
			u = findByOpenid(type, f.get(type == 1 ? "QQ_openid" : "WX_openid"));
		} else {
			return fail(-1, "登录类型错误");
		}
		return u == null ? fail(-2, "用户不存在") : ok("登录成功", loginInfo(u));
	}

	private Reply register(FormBody f) {
		int type = f.getInt("LoginType", -1);
		if (type < 0 || type > 2) {
			return fail(-1, "登录类型错误");
		}
		String identity = f.get(type == 0 ? "UserName" : type == 1 ? "QQ_openid" : "WX_openid");
		if (identity.isEmpty()) {
			return fail(-1, "缺少账号");
		}
		if (f.files.isEmpty()) {
			return fail(-2, "萌照上传失败");
		}
		if ((type == 0 ? findByName(identity) : findByOpenid(type, identity)) != null) {
			return fail(-3, "账号已注册");
		}
		User u = new User();
		u.id = nextUserId++;
		u.loginType = type;
		if (type == 0) {
			u.userName = identity;
			u.password = f.get("PassWord");
		} else {
			String prefix = type == 1 ? "QQ_" : "WX_";
			u.openid = identity;
			u.accessToken = f.get(prefix + "access_token");
			u.expiresIn = f.getInt(prefix + "expires_in", 0);
		}
		setLocation(u, f);
		Dog d = new Dog();
		d.id = nextDogId++;
		d.name = f.get("DogName");
		d.sex = f.getInt("Sex", 0);
		d.raceId = f.getInt("DogRaceID", 0);
		d.isMarriage = f.getInt("IsMarriage", 0);
		d.imagePath = saveImage(f.files.get(0));
		d.dfImagePath = d.imagePath;
		u.dog = d;
		users.put(u.id, u);
		return ok("注册成功", loginInfo(u));
	}

	private Reply nearbyDogList(FormBody f) {
		final User me = users.get(f.getInt("UserID", 0));
		int size = f.getInt("PageSize", 10);
		if (size <= 0) {
			size = 10;
		}
		List<User> others = new ArrayList<User>();
		for (User u : users.values()) {
			if (u != me && u.dog != null) {
				others.add(u);
			}
		}
		if (others.isEmpty()) {
			return fail(-2, "附近还没有汪星人");
		}
		Collections.sort(others, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				long da = distance(me, a);
				long db = distance(me, b);
				int byDistance = Long.compare(da < 0 ? Long.MAX_VALUE : da, db < 0 ? Long.MAX_VALUE : db);
				return byDistance != 0 ? byDistance : a.id - b.id;
			}
		});
		List<Object> pages = new ArrayList<Object>();
		for (int i = 0; i < others.size(); i += size) {
			StringBuilder ids = new StringBuilder();
			for (User u : others.subList(i, Math.min(i + size, others.size()))) {
				ids.append(ids.length() > 0 ? "," : "").append(u.id);
			}
			pages.add(obj("Page", i / size + 1, "UserIDs", ids.toString()));
		}
		return ok("成功", pages);
	}

	private Reply nearbyDog(FormBody f) {
		String ids = f.get("UserIDs").trim();
		if (ids.isEmpty()) {
			return fail(-2, "没有汪星人了");
		}
		User me = users.get(f.getInt("UserID", 0));
		List<Object> dogs = new ArrayList<Object>();
		for (String id : ids.split(",")) {
			User u;
			try {
				u = users.get(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (u != null && u.dog != null) {
				Map<String, Object> dog = dogInfo(u);
				dog.put("Distance", String.valueOf(distance(me, u)));
				dogs.add(dog);
			}
		}
		return ok("成功", dogs);
	}

	private Reply messageList(FormBody f) {
		int userId = f.getInt("UserID", 0);
		List<Object> rows = new ArrayList<Object>();
		for (int i = letters.size() - 1; i >= 0; i--) {
			Letter l = letters.get(i);
			if (l.to == userId) {
				Dog sender = users.get(l.from).dog;
				rows.add(obj("MessageID", l.id, "Content", l.content, "UserID", l.from, "ToUserID", l.to,
						"AddTime", l.addTime, "IsRead", 0, "QQ", l.qq, "WX", l.wx, "ContactType", l.contactType,
						"DogName", sender == null ? "" : sender.name, "ImagePath", sender == null ? "" : sender.imagePath));
			}
		}
		return ok("成功", page(rows, f));
	}

	private Reply sysMessageList(FormBody f) {
		List<Object> rows = new ArrayList<Object>();
		for (SysMessage m : sysMessages) {
			String url = m.Url != null && m.Url.startsWith("/") ? baseUrl + m.Url : m.Url;
			rows.add(obj("SysMessageID", m.SysMessageID, "Content", m.Content, "ImagePath", m.ImagePath,
					"Url", url, "AddTime", m.AddTime));
		}
		return ok("成功", page(rows, f));
	}

	private Reply myUserInfo(FormBody f) {
		User u = users.get(f.getInt("UserID", 0));
		return u == null || u.dog == null ? fail(-2, "没有找到汪汪") : ok("成功", dogInfoWithPhotos(u));
	}

	private Reply dogMarriage(FormBody f) {
		Dog d = dogOf(f);
		if (d == null) {
			return fail(-2, "没有找到汪汪");
		}
		d.isMarriage = f.getInt("IsMarriage", d.isMarriage);
		return ok("修改成功", d.isMarriage);
	}

	private Reply upDogImage(FormBody f) {
		Dog d = dogOf(f);
		if (d == null) {
			return fail(-2, "没有找到汪汪");
		}
		if (f.files.isEmpty()) {
			return fail(-2, "照片上传失败");
		}
		for (FormBody.Part part : f.files) {
			d.photos.add(saveImage(part));
		}
		return ok("上传成功", d.photos.size());
	}

	private Reply updateDog(FormBody f) {
		Dog d = dogOf(f);
		if (d == null) {
			return fail(-3, "汪汪不存在");
		}
		if (f.has("DogName")) {
			d.name = f.get("DogName");
		}
		d.sex = f.getInt("Sex", d.sex);
		d.raceId = f.getInt("DogRaceID", d.raceId);
		d.isMarriage = f.getInt("IsMarriage", d.isMarriage);
		if (!f.files.isEmpty()) {
			d.imagePath = saveImage(f.files.get(0));
			d.dfImagePath = d.imagePath;
		}
		return ok("修改成功", d.imagePath);
	}

	private Reply registerUserInfo(FormBody f) {
		User u = users.get(f.getInt("UserID", 0));
		if (u == null) {
			return fail(-2, "用户不存在");
		}
		setLocation(u, f);
		if (f.has("QQ")) {
			u.qq = f.get("QQ");
		}
		if (f.has("WX")) {
			u.wx = f.get("WX");
		}
		return ok("提交成功", u.id);
	}

	private Reply sendMessage(FormBody f) {
		User from = users.get(f.getInt("UserID", 0));
		User to = users.get(f.getInt("ToUserID", 0));
		if (from == null || to == null) {
			return fail(-2, "用户不存在");
		}
		Letter l = new Letter();
		l.id = nextLetterId++;
		l.from = from.id;
		l.to = to.id;
		l.content = f.get("Content");
		l.contactType = f.getInt("ContactType", 0);
		l.qq = f.get("QQ");
		l.wx = f.get("WX");
		l.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		letters.add(l);
		return ok("发送成功", 1);
	}

	private User findByName(String name) {
		for (User u : users.values()) {
			if (u.loginType == 0 && !name.isEmpty() && u.userName.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private User findByOpenid(int type, String openid) {
		for (User u : users.values()) {
			if (u.loginType == type && !openid.isEmpty() && u.openid.equals(openid)) {
				return u;
			}
		}
		return null;
	}

	/** The dog DogID when it belongs to UserID, else null. */
	private Dog dogOf(FormBody f) {
		User u = users.get(f.getInt("UserID", 0));
		return u != null && u.dog != null && u.dog.id == f.getInt("DogID", 0) ? u.dog : null;
	}

	/** Takes Lng, Lat and Address when they give a usable location; 0,0 or no number leaves it as it was. */
	private static void setLocation(User u, FormBody f) {
		Double lng = coordinate(f.get("Lng"));
		Double lat = coordinate(f.get("Lat"));
		if (lng != null && lat != null && !(lng == 0 && lat == 0)) {
			u.lng = lng;
			u.lat = lat;
		}
		String address = f.get("Address");
		if (!address.isEmpty() && !"null".equals(address)) {
			u.address = address;
		}
	}

	private static Double coordinate(String text) {
		try {
			double value = Double.parseDouble(text.trim());
			return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in whole metres, or -1 when either location is unknown. */
	private static long distance(User a, User b) {
		if (a == null || b == null || a.lat == null || b.lat == null) {
			return -1;
		}
		double lat1 = Math.toRadians(a.lat);
		double lat2 = Math.toRadians(b.lat);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLng = Math.sin(Math.toRadians(b.lng - a.lng) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	private String saveImage(FormBody.Part part) {
		String name = part.fileName.toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (!Arrays.asList("jpg", "jpeg", "png", "gif", "webp").contains(ext)) {
			ext = "jpg";
		}
		String path = "/upload/" + nextImageId++ + "." + ext;
		images.put(path, part.data);
		return path;
	}

	private Map<String, Object> loginInfo(User u) {
		return obj("UserID", u.id, "QQ", u.qq, "WX", u.wx, "QQ_openid", u.loginType == 1 ? u.openid : "",
				"WX_openid", u.loginType == 2 ? u.openid : "", "LoginType", u.loginType, "DogInfo", dogInfoWithPhotos(u));
	}

	private Map<String, Object> dogInfoWithPhotos(User u) {
		Map<String, Object> dog = dogInfo(u);
		dog.put("ImagePaths", new ArrayList<String>(u.dog.photos));
		return dog;
	}

	private Map<String, Object> dogInfo(User u) {
		Dog d = u.dog;
		return obj("DogID", d.id, "UserID", u.id, "DogName", d.name, "Sex", d.sex, "DogRaceID", d.raceId,
				"DogRaceName", raceName(d.raceId), "IsMarriage", d.isMarriage, "ImagePath", d.imagePath,
				"DfImagePath", d.dfImagePath);
	}

	private String raceName(int raceId) {
		for (Breed b : breeds) {
			if (b.DogRaceID == raceId) {
				return b.RaceName;
			}
		}
		return "";
	}

	/** {Count, Rows}: the PageIndex-th (1-based) page of PageSize rows. */
	private static Map<String, Object> page(List<Object> rows, FormBody f) {
		int size = Math.max(1, f.getInt("PageSize", 10));
		int from = Math.min(rows.size(), (Math.max(1, f.getInt("PageIndex", 1)) - 1) * size);
		return obj("Count", rows.size(), "Rows", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	private static Reply ok(String message, Object result) {
		return new Reply(1, message, result);
	}

	private static Reply fail(int tag, String message) {
		return new Reply(tag, message, null);
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static <T> T load(String name, Class<T> type) {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, type);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
	}
}
