package stub.backend;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's common.* methods (the original is not available): app-wide data such
 * as the dictionaries.
 */
class CommonMethods {

    static void register(Backend b) {
        // Banks, regions and room types; `city` = the app's city key, unknown or absent -> shared entries.
        b.on("common.getDict", new Backend.Handler() {
            public Reply handle(Req req) {
                return Reply.ok("获取成功", req.store.dict(req.get("city")));
            }
        });
    }
}
