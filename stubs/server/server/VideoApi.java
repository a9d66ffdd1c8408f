// Stand-in for the app's backend: the shop video's endpoints (uploading my shop's video, which goes to review, and
// the order for the fee of replacing it), computed from the StandInServer's state. The shops and users that these
// jobs start from are seeded in data.json's lists "videoShops" and "videoUsers", joined here to "shops" and "users".
package server;

final class VideoApi {
    private VideoApi() {
    }

    static void register(StandInServer s) {
        s.list("users").addAll(s.list("videoUsers"));
        s.list("shops").addAll(s.list("videoShops"));

    }
}
