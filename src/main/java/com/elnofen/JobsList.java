/*
 * Keeps the game's jobs, each identified by its task's UID, and filters them by result and
 * assignment: a pending job with a character is active, a pending job without one is available,
 * and any other result counts as completed. New jobs come from a given task or from a random
 * library task, which is redrawn when its UID is already listed. decrementDurations expires
 * pending jobs, and clearCompletedJobs drops successes and failures while putting their tasks on a
 * cooldown. Kryo writes a count followed by each job.
 */
package com.elnofen;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;

public class JobsList implements KryoSerializable {

    private final static String TAG = "JobsList";
    /**
     * Insertion order is kept; lookups scan linearly and stop at the first job whose task UID
     * matches.
     */
    private ArrayList<Job> jobs = new ArrayList<Job>();

    // true if a job for the given task UID is in the list
    public Boolean isJobAlreadyInList(String uid){
        for(Job j : jobs){
            if(j.task.UID.equals(uid))
                return true;
        }
        return false;
    }

    /**
     * Returns null when no job's task has this UID.
     */
    public Job getJob(String uid){
        for(Job j : jobs){
            if(j.task.UID.equals(uid))
                return j;
        }
        return null;
    }

    /**
     * Returns the field itself, so changes a caller makes alter this list.
     */
    public ArrayList<Job> getJobs(){
        return jobs;
    }

    // return jobs that are still in-play (are assigned to a character, are pending)
    public ArrayList<Job> getActiveJobs(){
        ArrayList<Job> activeJobs = new ArrayList<>();
        for(Job j: jobs){
            if(j.result == Job.jobResults.PENDING && j.getAssignedCharacter() != null)
                activeJobs.add(j);
        }
        return activeJobs;
    }

    /**
     * Includes pending jobs with or without a character; EXPIRED, SUCCESS and FAIL are left out.
     */
    public ArrayList<Job> getPendingJobs(){
        ArrayList<Job> pendingJobs = new ArrayList<>();
        for(Job j: jobs){
            if(j.result == Job.jobResults.PENDING)
                pendingJobs.add(j);
        }
        return pendingJobs;
    }

    // return pending jobs that don't have an assigned character
    public ArrayList<Job> getAvailableJobs(){
        ArrayList<Job> availableJobs = new ArrayList<>();
        for(Job j: jobs){
            if(j.result == Job.jobResults.PENDING && j.getAssignedCharacter() == null)
                availableJobs.add(j);
        }
        return availableJobs;
    }

    // return jobs that have been resolved (not pending)
    public ArrayList<Job> getCompletedJobs(){
        ArrayList<Job> completedJobs = new ArrayList<>();
        for(Job j: jobs){
            if(j.result != Job.jobResults.PENDING)
                completedJobs.add(j);
        }
        return completedJobs;
    }


    // batch scaling
    public void setScale(float scale){
        // Each job reloads its fonts at the new scale.
        for(Job j : getJobs()){
            j.setScale(scale);
        }
    }

    // insert a given task as a job
    public void addTaskAsJob(Task task, int timeToGo, int minimumLevel, float batchScale) {
        Job newJob = new Job(task, timeToGo, minimumLevel, batchScale);
        jobs.add(newJob);
    }

    // adds a new job from the template, return null if job couldn't be found (bad result)
    public Job addNewRandomJob(Library library,int timeToGo, int minimumLevel, float batchScale) {
        // Returns null at once if the library yields no task, and also if any redraw does.
        Task candidateTask = library.getRandomTask();
        if(candidateTask == null){
            Log.i(TAG,"random task is null");
            return null;
        } else Log.i(TAG,"task found is "+candidateTask.name);

        // check if it's already in JobsList, if so, try again for a new one
        int attempts=0;
        // Redraws up to 50 times while the UID is already listed; after the 50th redraw the loop
        // stops and the last candidate is added even if its UID is present.
        while(isJobAlreadyInList(candidateTask.UID) && attempts < 50) {
            candidateTask = library.getRandomTask();
            if(candidateTask == null) return null;
            attempts++;
            Log.i(TAG,"    task found is "+candidateTask.name);
        }

        if(candidateTask == null) return null;

        // candidate is still valid
        Job newJob = new Job(candidateTask, timeToGo, minimumLevel, batchScale);
        jobs.add(newJob);
        return newJob;
    }


    public void clear(){
        jobs.clear();
    }

    /**
     * Replaces any job with the same task UID, then appends the new job at the end.
     */
    public void addJob(Job job){
        if(isJobAlreadyInList(job.task.UID)){
            clearJob(job.task.UID);
        }
        jobs.add(job);
    }

    public void clearJob(String taskUID){
        for(int i = 0; i < jobs.size(); i++){
            if(jobs.get(i).task.UID.equals(taskUID))
                jobs.remove(i);
        }
    }

    public void clearCompletedJobs(){
        for(int i = 0; i < jobs.size(); i++){
            Job j = jobs.get(i);
            // EXPIRED jobs stay in the list; only SUCCESS and FAIL are removed.
            if(j.result == Job.jobResults.SUCCESS || j.result == Job.jobResults.FAIL) {
                // MathUtils.random(8) returns 0 to 8 inclusive, so the task's counter becomes 8 to
                // 16.
                j.task.counterToNextUse = MathUtils.random(8)+8;
                jobs.remove(i);
                // Steps back so the element shifted into index i is checked too.
                i--;
            }
        }
    }



    public void decrementDurations() {
        Log.i(TAG,"JobList: decrementDurations()");
        for(Job job : jobs){
            if(job.result == Job.jobResults.PENDING) {
                job.duration--;
                Log.i(TAG, job.task.name + " duration:" + job.duration);
                // A job at duration 1 drops to 0 on the first call and becomes EXPIRED;
                // non-pending jobs are not counted down.
                if (job.duration < 1) {
                    job.result = Job.jobResults.EXPIRED;
                }
            }
        }
    }

    public int size(){
        return jobs.size();
    }

    /**
     * Same count as getPendingJobs().size(), without building a list.
     */
    public int numPendingJobs(){
        int counter = 0;
        for(Job j : jobs){
            if (j.result == Job.jobResults.PENDING)
                counter++;
        }
        return counter;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        try{
            // The count comes first so read knows how many job records follow.
            loader.kWriteInt(output,jobs.size());
            for(Job job : jobs){
                kryo.writeObjectOrNull(output, job, Job.class);
            }
        } catch (Exception error) {
            Log.i(TAG,"Error: " + error);
            ScreenManager.getInstance().getLibrary().exportErrorLog(error);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        GameLoader loader = ScreenManager.getInstance().getGameLoader();
        try{
            // Jobs read here are appended without clearing existing entries, and each holds only
            // its character id until it is relinked.
            int numJobs=loader.kReadInt(input);
            Log.i(TAG,"numJobs="+numJobs);
            for(int i=0; i<numJobs; i++){
                Job job = kryo.readObjectOrNull(input, Job.class);
                jobs.add(job);
            }

        } catch (Exception error) {
            Log.i(TAG,"Error: " + error);
            Log.i(TAG,error.getStackTrace().toString());

            ScreenManager.getInstance().getLibrary().exportErrorLog(error);
        }
    }
}
