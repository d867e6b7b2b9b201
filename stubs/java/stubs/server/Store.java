package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Titles, issues, accounts and hyperlinks from store.json, plus grants kept in memory. */
public class Store {

    static class Title {
        int TitleId;
        String TitleGuid;
        String Name;
        String CountryCode;
    }

    static class Account {
        String UserGuid;
        String Email;
        String Password;
        List<Integer> OwnedIssueIds = new ArrayList<>();
        List<String> SubscribedTitleGuids = new ArrayList<>();
    }

    static class Issue {
        int Id;
        int TitleId;
        String Name;
        int NumberOfPages;
        boolean HasEPub;
        boolean IsCustom;
        boolean IsCustomOnly;
        String AndroidInAppPurchaseString;
    }

    static class Links {
        JsonArray Custom = new JsonArray();
        JsonArray Standard = new JsonArray();
    }

    List<Title> Titles = new ArrayList<>();
    List<Account> Accounts = new ArrayList<>();
    List<Issue> Issues = new ArrayList<>();
    Map<String, Links> Hyperlinks = new HashMap<>();

    // Grants by user guid; seeded from the accounts, changed by /api/grant.
    private transient Map<String, Set<Integer>> ownedIssues;
    private transient Map<String, Set<String>> subscribedTitles;

    static Store load(File file) throws IOException {
        Store store;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            store = new Gson().fromJson(reader, Store.class);
        }
        store.ownedIssues = new HashMap<>();
        store.subscribedTitles = new HashMap<>();
        for (Account account : store.Accounts) {
            store.ownedIssues.put(account.UserGuid, new HashSet<>(account.OwnedIssueIds));
            store.subscribedTitles.put(account.UserGuid, new HashSet<>(account.SubscribedTitleGuids));
        }
        return store;
    }

    Account login(String email, String password) {
        if (email == null || password == null) {
            return null;
        }
        for (Account account : Accounts) {
            if (account.Email.equalsIgnoreCase(email.trim()) && account.Password.equals(password)) {
                return account;
            }
        }
        return null;
    }

    Title titleByGuid(String guid) {
        for (Title title : Titles) {
            if (title.TitleGuid.equalsIgnoreCase(guid == null ? "" : guid)) {
                return title;
            }
        }
        return null;
    }

    Title titleById(int id) {
        for (Title title : Titles) {
            if (title.TitleId == id) {
                return title;
            }
        }
        return null;
    }

    Issue issueById(int id) {
        for (Issue issue : Issues) {
            if (issue.Id == id) {
                return issue;
            }
        }
        return null;
    }

    /** A title's issues, highest Id first. */
    List<Issue> issuesOf(Title title) {
        List<Issue> list = new ArrayList<>();
        for (Issue issue : Issues) {
            if (issue.TitleId == title.TitleId) {
                list.add(issue);
            }
        }
        list.sort(Comparator.comparingInt((Issue issue) -> issue.Id).reversed());
        return list;
    }

    synchronized boolean owns(String userGuid, Issue issue) {
        if (userGuid == null || !ownedIssues.containsKey(userGuid)) {
            return false;
        }
        Title title = titleById(issue.TitleId);
        return ownedIssues.get(userGuid).contains(issue.Id)
                || (title != null && subscribedTitles.get(userGuid).contains(title.TitleGuid));
    }

    /** Records a grant; false for an unknown user, type, sku or title. */
    synchronized boolean grant(String userGuid, String type, String sku, String titleGuid) {
        if (userGuid == null || !ownedIssues.containsKey(userGuid)) {
            return false;
        }
        if ("issue".equals(type)) {
            for (Issue issue : Issues) {
                String iap = issue.AndroidInAppPurchaseString;
                if (sku != null && !sku.isEmpty() && !"null".equals(iap) && sku.equals(iap)) {
                    ownedIssues.get(userGuid).add(issue.Id);
                    return true;
                }
            }
            return false;
        }
        if ("subscription".equals(type) || "credit".equals(type)) {
            Title title = titleByGuid(titleGuid);
            if (title == null) {
                return false;
            }
            subscribedTitles.get(userGuid).add(title.TitleGuid);
            return true;
        }
        return false;
    }

    JsonObject issueJson(Issue issue, String host, String userGuid) {
        Title title = titleById(issue.TitleId);
        String base = "http://" + host + "/files/" + title.TitleGuid;
        String url = base + "/" + issue.Id;
        JsonObject json = new JsonObject();
        json.addProperty("Id", issue.Id);
        json.addProperty("TitleId", title.TitleId);
        json.addProperty("Name", issue.Name);
        json.addProperty("TitleName", title.Name);
        json.addProperty("TitleGuid", title.TitleGuid);
        json.addProperty("CountryCode", title.CountryCode);
        json.addProperty("BaseUrl", base);
        json.addProperty("Url", url);
        json.addProperty("MidCoverUrl", url + "/cover.png");
        json.addProperty("NumberOfPages", issue.NumberOfPages);
        json.addProperty("HasEPub", issue.HasEPub);
        json.addProperty("IsCustom", issue.IsCustom);
        json.addProperty("IsCustomOnly", issue.IsCustomOnly);
        json.addProperty("IsOwned", owns(userGuid, issue));
        json.addProperty("AndroidInAppPurchaseString", issue.AndroidInAppPurchaseString);
        return json;
    }

    /** The issue's pickers, with {base} set to the issue's folder URL. */
    JsonArray hyperlinks(Issue issue, boolean custom, String host) {
        Links links = Hyperlinks.get(String.valueOf(issue.Id));
        if (links == null) {
            return new JsonArray();
        }
        String base = "http://" + host + "/files/" + titleById(issue.TitleId).TitleGuid + "/" + issue.Id;
        String text = (custom ? links.Custom : links.Standard).toString().replace("{base}", base);
        return JsonParser.parseString(text).getAsJsonArray();
    }
}
