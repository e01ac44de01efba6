/*
 * Tests import_rows end to end against the shared in-memory store. Each test posts sheets, checks
 * the JSON summary, and then reads the stored records through the base class. The summary's errors
 * map is keyed by the zero-based row index and holds the message under "e". The ImportConfig bean
 * is shared with the running plugin, so a test that changes it must restore it.
 */
package jmms.plugins.importing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import jmms.plugins.importing.imp.ImportConfig;
import jmms.plugins.importing.model.ImportColumn;
import jmms.plugins.importing.model.ImportSheet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

class ImportRowsTest extends EngineTestBase {

    @Autowired
    private ImportConfig config;

    private JsonNode imported(String entity, ImportSheet sheet) {
        ResponseEntity<JsonNode> response = importRows(entity, sheet);
        // A row that fails still comes back with 200 and is reported in errors; only a malformed
        // request gets 400, as refusesBadRequests shows.
        assertEquals(200, response.getStatusCodeValue(), () -> String.valueOf(response.getBody()));
        return response.getBody();
    }

    @Test
    void importsRowsIntoTheStore() {
        // The assertions expect the option title "男" to be stored as 1, the unmapped status to be
        // filled with "在职", and the full-width comma in "工程师，测试" to split into two roles.
        JsonNode result = imported("User", sheet("name,age,gender,dept.name,roles.name", row("周一", "30", "男", "工程部", "工程师，测试")));

        assertEquals("{\"totalRows\":1,\"processedRows\":1,\"successRows\":1,\"failedRows\":0,\"errors\":{}}", result.toString());
        Map<String, Object> user = storedOne("User", "name", "周一");
        assertEquals(30, user.get("age"));
        assertEquals(1, user.get("gender"));
        assertEquals("在职", user.get("status"));
        assertEquals(storedOne("Dept", "name", "工程部").get("id"), user.get("deptId"));
        assertEquals(2, stored("UserRole", "userId", user.get("id")).size());
    }

    @Test
    void linksRelations() {
        // to-one: found by name, or created; two of that name fail the row
        imported("User", sheet("name,dept.name", row("钱一", "销售部"), row("钱二", "销售部")));
        assertEquals(storedOne("Dept", "name", "销售部").get("id"), storedOne("User", "name", "钱二").get("deptId"));
        // The duplicates are inserted through the DAO rather than imported, so a lookup by name
        // finds two records.
        oc.getDao().insert(oc.getMetadata().getEntityMapping("Dept"), Map.of("id", "d1", "name", "重名部"));
        oc.getDao().insert(oc.getMetadata().getEntityMapping("Dept"), Map.of("id", "d2", "name", "重名部"));
        JsonNode twice = imported("User", sheet("name,dept.name", row("钱三", "重名部")));
        assertEquals("dept.name的值'重名部'无效：存在多行重复记录", twice.at("/errors/0/e").asText());

        // one-to-many: a stored user and a new one both get the dept
        imported("User", sheet("name", row("孙老")));
        // "孙老,孙新" is split on the plain comma: 孙老 is already stored, and 孙新 does not exist yet.
        imported("Dept", sheet("name,users.name", row("客服部", "孙老,孙新")));
        Object deptId = storedOne("Dept", "name", "客服部").get("id");
        assertEquals(deptId, storedOne("User", "name", "孙老").get("deptId"));
        assertEquals(deptId, storedOne("User", "name", "孙新").get("deptId"));

        // many-to-many: a second import finds the roles and adds no join row
        ImportSheet again = sheet("name,roles.name", row("李强", "运维,开发"));
        imported("User", again);
        // With name as the key, the second import finds the stored 李强, and storedOne below
        // requires that there is still only one.
        again.setKeys(List.of("name"));
        imported("User", again);
        assertEquals(2, stored("UserRole", "userId", storedOne("User", "name", "李强").get("id")).size());
        assertEquals(1, stored("Role", "name", "运维").size());

        // remote: the second dept finds the org through the query executor's filter
        imported("Dept", sheet("name,org.name", row("北区", "Lee and Sons"), row("南区", "Lee and Sons")));
        Object orgId = storedOne("Org", "name", "Lee and Sons").get("id");
        assertEquals(orgId, storedOne("Dept", "name", "南区").get("orgId"));
    }

    @Test
    void appliesTheRowRules() {
        JsonNode result = imported("User", sheet("name,age,gender",
                row("吴一", "abc", "男"), row("吴二", "1", "3"), row(null, "1", "女"), row(" ", "", null), row("吴三", "2", "1")));
        assertEquals(5, result.get("processedRows").asInt());
        assertEquals(2, result.get("successRows").asInt());
        assertEquals("{\"0\":{\"e\":\"age的值'abc'无效：格式不正确\"},\"1\":{\"e\":\"gender的值'3'无效：数值不正确\"},\"2\":{\"e\":\"name的值不能为空\"}}",
                result.get("errors").toString());
        assertEquals(1, storedOne("User", "name", "吴三").get("gender"));

        JsonNode missing = imported("User", sheet("email", row("nobody@example.com")));
        // The message names the required field by its title, 姓名, not by its name.
        assertEquals("不能创建记录，必须的字段'姓名'缺失，且无默认值", missing.at("/errors/0/e").asText());
    }

    @Test
    void updatesTheStoredRecordThatAKeyFinds() {
        imported("User", sheet("name,email,phone", row("郑一", "zheng@example.com", "123")));
        // Kept so that the last step can check that every update hit this same record.
        Object id = storedOne("User", "name", "郑一").get("id");

        imported("User", sheet("email,age", row("zheng@example.com", "41")));      // unique field
        assertEquals(41, storedOne("User", "name", "郑一").get("age"));
        imported("User", sheet("name,phone,age", row("郑一", "123", "42")));       // entity key
        assertEquals(42, storedOne("User", "name", "郑一").get("age"));
        ImportSheet byPhone = sheet("phone,age", row("123", "43"));
        byPhone.setKeys(List.of("phone"));                                          // sheet keys
        imported("User", byPhone);
        assertEquals(43, storedOne("User", "name", "郑一").get("age"));
        // Both the half-width "(空)" and the full-width "（空）" clear the field to null.
        imported("User", sheet("id,phone,age", row(id, "(空)", "（空）")));         // id, and the empty marker
        Map<String, Object> user = storedOne("User", "name", "郑一");
        assertNull(user.get("phone"));
        assertNull(user.get("age"));
        assertEquals(id, user.get("id"));
    }

    @Test
    void refusesBadRequests() {
        ImportSheet noTitle = sheet("name");
        // Added as the second column, so the error path is columns[1].
        noTitle.getColumns().add(new ImportColumn(2, null, "age"));
        ImportSheet indexZero = sheet("name");
        indexZero.getColumns().add(new ImportColumn(0, "年龄", "age"));
        ImportSheet unmapped = new ImportSheet();
        // A titled column with no mapping leaves the sheet with no column mappings at all.
        unmapped.addColumn(1, "姓名");
        ImportSheet unknownKey = sheet("name");
        unknownKey.setKeys(List.of("nope"));

        Object[][] cases = {
                {"User", unmapped, "The column mappings must be specified!"},
                {"User", sheet("nope"), "Can't found field 'nope' at entity 'User'"},
                {"User", sheet("name,nope.name"), "Relation 'User.nope' not found at entity 'User'"},
                {"User", sheet("name,dept.users.name"), "Found cyclic reference at relation 'User.dept.users'"},
                {"User", sheet("dept.name"), "Missing mapping 'User' for 'User.dept'"},
                {"Dept", sheet("name,users.name,users.email"), "Only one column allowed for to-many relation 'Dept.users'"},
                {"Dept", sheet("name,users.roles.name"), "Only one level allowed for to-many relation 'Dept.users"},
                {"User", noTitle, "'columns[1].title' is required"},
                {"User", indexZero, "'columns[1].index' must be at least 1"},
                {"User", unknownKey, "key field 'nope' not found at entity 'User'"},
        };
        for (Object[] c : cases) {
            ResponseEntity<JsonNode> response = importRows((String) c[0], (ImportSheet) c[1]);
            // The expected message doubles as the failure text, so a failing case shows which one
            // it was.
            assertEquals(400, response.getStatusCodeValue(), (String) c[2]);
            assertEquals(c[2], response.getBody().get("message").asText());
        }

        // The context is shared across tests, so the setting is restored in finally. While it is
        // off, the same mapping fails on the first-level rule rather than on the cyclic check.
        config.setAllowDeepToManyRelation(false);
        try {
            ResponseEntity<JsonNode> deep = importRows("User", sheet("name,dept.users.name"));
            assertEquals("The to-many relation 'User.dept.users' must be first level", deep.getBody().get("message").asText());
        } finally {
            config.setAllowDeepToManyRelation(true);
        }
    }

    @Test
    void splitsAColumnMappingIntoRelationsAndField() {
        ImportSheet sheet = new ImportSheet();
        sheet.addColumn(1, "机构");
        // setColumnMapping maps the existing column 1; addColumnMapping appends column 2.
        sheet.setColumnMapping(1, "dept.org.name");
        sheet.addColumnMapping(2, "age");

        assertArrayEquals(new String[]{"dept", "org"}, sheet.getColumns().get(0).getRelations());
        assertEquals("name", sheet.getColumns().get(0).getFieldName());
        // A plain field has null relations, not an empty array.
        assertNull(sheet.getColumns().get(1).getRelations());
        assertEquals("age", sheet.getColumns().get(1).getFieldName());
        // No column has index 9, so there is nothing to map.
        assertThrows(IllegalStateException.class, () -> sheet.setColumnMapping(9, "name"));
    }
}
