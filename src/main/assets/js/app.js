// The app's own script, run when the app starts (the run command gives a script in its place).
