package session;

import java.util.ArrayList;
import java.util.List;

import app.project.Project;

/**
 * The video edit history: a list of Project states with undo and redo. The current state is the
 * session's project; storing a project adds it after the current one and drops any redo states.
 */
public class EditSessionHolder {

    private static EditSessionHolder instance;

    private final List<Project> items = new ArrayList<>();
    private int index = -1;

    private EditSessionHolder() {
    }

    public static synchronized EditSessionHolder getInstance() {
        if (instance == null) {
            instance = new EditSessionHolder();
        }
        return instance;
    }

    /** The current project; an empty project, not stored, while the history is empty. */
    public Project getCurrent() {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return new Project();
    }

    public Project getProject() {
        return getCurrent();
    }

    public Project getSession() {
        return getCurrent();
    }

    public void push(Project project) {
        cut();
        items.add(project);
        index = items.size() - 1;
    }

    public void setProject(Project project) {
        push(project);
    }

    /** Drops the states after the current one, so nothing is left to redo. */
    public void cut() {
        for (int i = items.size() - 1; i > index; i--) {
            items.remove(i);
        }
    }

    public boolean canUndo() {
        return index > 0;
    }

    public boolean canRedo() {
        return index < items.size() - 1;
    }

    public void undo() {
        if (canUndo()) index--;
    }

    public void redo() {
        if (canRedo()) index++;
    }

    public void clear() {
        items.clear();
        index = -1;
    }
}
