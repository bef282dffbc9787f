/*
 * Integration tests for device and file endpoints, run against the HOSTS server and a temporary
 * NAS folder. Registration must return the cloud device id and forward the address. Binding
 * forwards the name and maps errno: 0 to success, 42103 to its matching BaiduStatusEnum code, and
 * any unlisted value to DEVICE_BIND_FAIL. File listing is confined to the NAS folder and hides dot
 * files, and the token and quota endpoints must reach the SDK's register and event calls.
 */
package com.welnodor.nasfilemanage;

import com.fasterxml.jackson.databind.JsonNode;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.assertj.core.api.Assertions.assertThat;

/** Jobs 11 and 12: device register and bind, NAS file list and tree, token and space to the SDK. */
class DeviceAndFilesTest extends JobTestBase {

    @Test
    void deviceRegistersAndBindsWithCloudErrorsMapped() throws Exception {
        String token = login("alice");
        JsonNode reg = post("/nas/device/register", token, "{\"deviceType\":\"nas\",\"deviceAddr\":\"addr-1\"}");
        // DEV-1 is the device id the HOSTS server answers with, returned to the client as data.
        assertThat(reg.at("/data").asText()).isEqualTo("DEV-1");
        assertThat(HOSTS.calls("/rest/2.0/xpan/device#register")).last().satisfies(c -> assertThat(c.get("device_addr")).isEqualTo("addr-1"));

        String bind = "{\"accessToken\":\"AT-alice\",\"deviceId\":\"DEV-1\",\"deviceName\":\"box\"}";
        HOSTS.reply("/rest/2.0/xpan/device#bind", "{\"errno\":0}");
        assertThat(post("/nas/device/deviceBind", token, bind).at("/code").asInt()).isEqualTo(200);
        assertThat(HOSTS.calls("/rest/2.0/xpan/device#bind")).last().satisfies(c -> assertThat(c.get("device_name")).isEqualTo("box"));
        // An errno with its own enum entry is reported with that entry's code.
        HOSTS.reply("/rest/2.0/xpan/device#bind", "{\"errno\":42103}");
        assertThat(post("/nas/device/deviceBind", token, bind).at("/code").asInt()).isEqualTo(BaiduStatusEnum.DEVICE_42103.code);
        // An errno without an enum entry falls back to the generic bind failure.
        HOSTS.reply("/rest/2.0/xpan/device#bind", "{\"errno\":12345}");
        assertThat(post("/nas/device/deviceBind", token, bind).at("/code").asInt()).isEqualTo(AjaxStatusEnum.DEVICE_BIND_FAIL.code);
    }

    @Test
    void fileListAndTreeShowOnlyTheNasFolder() throws Exception {
        String token = login("alice");
        Files.createDirectories(NAS.resolve("docs"));
        Files.writeString(NAS.resolve("docs/a.txt"), "hello");
        // A dot file at the NAS root must not appear in listings.
        Files.writeString(NAS.resolve(".hidden"), "x");

        JsonNode root = get("/nas/fileManage/fileList", token).at("/data");
        assertThat(root.findValuesAsText("fileName")).contains("docs").doesNotContain(".hidden");
        JsonNode docs = get("/nas/fileManage/fileList?path=" + NAS.resolve("docs"), token).at("/data/0");
        assertThat(docs.at("/fileName").asText()).isEqualTo("a.txt");
        // size is the byte count: "hello" is 5 bytes.
        assertThat(docs.at("/size").asLong()).isEqualTo(5);
        // Paths outside the NAS folder, whether given directly or reached through .., list as
        // empty rather than failing.
        assertThat(get("/nas/fileManage/fileList?path=" + DIR, token).at("/data")).isEmpty();
        assertThat(get("/nas/fileManage/fileList?path=" + NAS + "/../sh", token).at("/data")).isEmpty();

        JsonNode tree = get("/nas/fileManage/fileTree", token).at("/data");
        // The tree root is the NAS folder itself, and nested names appear at any depth below it.
        assertThat(tree.at("/path").asText()).isEqualTo(NAS.toString());
        assertThat(tree.findValuesAsText("fileName")).contains("docs", "a.txt");
    }

    @Test
    void tokenAndSpaceAreWrittenToTheSdk() throws Exception {
        String token = login("alice");
        // writeToken must push the account's access token to the SDK register call.
        assertThat(get("/nas/fileManage/writeToken", token).at("/code").asInt()).isEqualTo(200);
        assertThat(HOSTS.calls("/register")).last().satisfies(c -> assertThat(c.get("access_token")).isEqualTo("AT-alice"));
        assertThat(get("/nas/fileManage/writeSpaceToSdk", token).at("/code").asInt()).isEqualTo(200);
        // The quota event carries type quota and the NAS root as path.
        assertThat(HOSTS.calls("/event")).last().satisfies(c -> {
            assertThat(c.get("type")).isEqualTo("quota");
            assertThat(c.get("path")).isEqualTo(NAS.toString());
        });
        // A non-zero errno from the event call becomes NAS_EVENT_FAIL.
        HOSTS.reply("/event", "{\"errno\":5}");
        assertThat(get("/nas/fileManage/writeSpaceToSdk", token).at("/code").asInt()).isEqualTo(AjaxStatusEnum.NAS_EVENT_FAIL.code);
    }
}
