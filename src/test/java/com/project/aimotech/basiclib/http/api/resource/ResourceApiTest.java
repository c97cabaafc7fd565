/*
 * Walks the resource API end to end against a local backend: public industry and template lookups
 * first, then, after signing in, saving a user template from a label file, listing it and deleting
 * it. Each request hands its result to a BackendCall whose await blocks for the answer, so the
 * steps run strictly in order and each one feeds ids to the next.
 */
package com.project.aimotech.basiclib.http.api.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void industriesGroupsTemplatesSearchAndUserTemplates() throws Exception {
        BackendServer server = BackendCall.startBackend();
        ResourceApi api = new ResourceApi();

        BackendCall<List<Industry>> industries = new BackendCall<>();
        api.getIndustryList(industries);
        assertFalse(industries.await().isEmpty());
        BackendCall<List<Industry>> groups = new BackendCall<>();
        api.getAllTempletList(groups);
        // The first group's first child is the group whose templates are queried next, so the
        // backend must return at least one group with at least one child.
        Industry group = groups.await().get(0).childTemplateList.get(0);

        BackendCall<List<Templet>> ofGroup = new BackendCall<>();
        api.queryTemplateByGroupId(group.id, ofGroup);
        Templet templet = ofGroup.await().get(0);
        // Template URLs must point at the same server the test started.
        assertTrue(templet.templateUrl.startsWith(server.baseUrl()));
        BackendCall<Templet> detail = new BackendCall<>();
        api.getTemplateDetail(templet.id, Templet.SIGN_CLOUD, detail);
        assertEquals(templet.name, detail.await().name);

        // Saving, listing and deleting user templates come after sign-in; the public lookups above
        // ran without it.
        BackendCall.signIn(server, "secret-1");
        File json = folder.newFile("label.json");
        // The labelName in this file becomes the saved template's name, as the listing check below
        // expects.
        Files.write(json.toPath(), ("{\"labelName\":\"Mine\",\"labelWidth\":40,\"labelHeight\":30,\"newVersion\":true,"
                + "\"controlInfos\":[]}").getBytes(StandardCharsets.UTF_8));
        BackendCall<Templet> saved = new BackendCall<>();
        api.saveUserTemplate(json.getPath(), templet.id, 0, saved);
        long userTemplateId = saved.await().userTemplateId;
        BackendCall<ResultPagerDto<List<Templet>>> mine = new BackendCall<>();
        api.getUserTemplateList(1, 10, mine);
        // The fresh backend holds no other user templates, as the empty page after the delete
        // confirms, so the saved one is first on page 1; the test relies on a second await
        // returning the same page.
        assertEquals(userTemplateId, mine.await().getData().get(0).userTemplateId);
        assertEquals("Mine", mine.await().getData().get(0).name);

        BackendCall<Integer> deleted = new BackendCall<>();
        api.deleteSaveTemplateWithLoading(null, String.valueOf(userTemplateId), deleted);
        deleted.await();
        BackendCall<ResultPagerDto<List<Templet>>> after = new BackendCall<>();
        api.getUserTemplateList(1, 10, after);
        assertTrue(after.await().getData().isEmpty());
    }
}
