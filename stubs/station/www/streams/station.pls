[playlist]
NumberOfEntries=1
File1=http://media-host.example/streams/live
Title1=Beispielfunk Live
Length1=-1
Version=2
